/*
 * Builds and holds one shared Hibernate session factory from the classpath Hibernate
 * configuration, with its connection URL replaced by one from application properties, a given
 * string, or AppLocal.db_url. The init overloads build it eagerly, and getSession builds it on
 * first use and opens a new session from it on every call.
 */
package fr.brivevio.procaisse.dao.config;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppProperties;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtils {
    /**
     * Shared by all callers, and null until a non-empty URL has been configured.
     */
    private static SessionFactory sessionFactory;
    private static final String DB_URL_PROPERTY = "hibernate.connection.url";
    private static final String S_DB_URL = "db.URL";

    public static void init(AppProperties props){
        String url_string = props.getProperty(S_DB_URL);
        if(url_string != null && !url_string.isEmpty()){
            configureDataSource(url_string);

        }
    }

    public static void init(String url_string){

        if(url_string != null && !url_string.isEmpty()){
            configureDataSource(url_string);
        }
    }

    private static void configureDataSource(String url_database){
        Configuration config =  new Configuration();
        config = config.configure();
        if(url_database != null && !url_database.isEmpty()){
            // Replaces any connection URL the loaded configuration set.
            config.setProperty(DB_URL_PROPERTY,url_database);
        }
        try {
            sessionFactory = config.buildSessionFactory();
        }
        catch (Throwable ex) {
            // Any build failure, errors included, is rethrown wrapped, and the previous factory
            // stays in place.
            throw new ExceptionInInitializerError(ex);
        }
    }


    private static void build() {

        if(AppLocal.db_url != null && !AppLocal.db_url.isEmpty()){
           configureDataSource(AppLocal.db_url);
        }
    }

    private static void setProperties(Configuration config){
    }




    public static Session getSession() throws HibernateException {
        // AppLocal.db_url is used only when no init call has set the factory.
        if (sessionFactory == null) {
            build();
        }
        return sessionFactory.openSession();
    }
}
