/*
 * Gathers statistics about each ticket and sends them as key/value event maps through
 * OCassandraObject, using one shared instance obtained from getInstance. trackOrder first resolves
 * the user id (local database, then a remote read, then a remote push). It then checks the licence
 * and whether the host can be reached. Next it writes order, cashier, payment, item, option and
 * option-category events, plus per-category totals, and marks the ticket synchronised only after
 * every write succeeded. doSynchronize replays unsynchronised tickets through trackOrder and then
 * removes remote lines for tickets waiting to be unattached. setDlItems must be called before
 * anything is sent, and the remote object and both caches exist only when online statistics were
 * enabled at construction.
 */
package com.telvozo.keen;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.keen.pojo.Cashier;
import com.telvozo.keen.pojo.Category;
import com.telvozo.keen.pojo.Option;
import com.telvozo.keen.pojo.OptionCategory;
import com.telvozo.keen.pojo.Order;
import com.telvozo.keen.pojo.OrderItem;
import com.telvozo.keen.pojo.Payment;
import com.telvozo.keen.pojo.User;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.pos.util.ProLogger;
import com.telvozo.pos.util.StringUtils;

import fr.brivevio.procaisse.cache.StorageInMemoryCache;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects order statistics and sends them through OCassandraObject
 *
 */
public class OKeenProject {

    /**
     * The single shared instance, created on first use by getInstance because the constructor is
     * private.
     */
    private static OKeenProject m_instance = null;
    /**
     * User id written into every event. It stays null until found in the local database or
     * received from the remote object, and trackOrder sends nothing while it is null.
     */
    private String USER_KEEN_ID = null;
    /**
     * Set once through setDlItems. While it is null, trackOrder, doSynchronize and the user-id
     * helpers do nothing.
     */
    private DataLogicItems dlItems = null;
    /**
     * True once the current USER_KEEN_ID is known to be stored locally. trackOrder calls
     * updateUserKeenIoOrIgnore while it is false, and both remote user methods reset it so that a
     * newly received id gets written.
     */
    private boolean isUserKeenIOSaved = false;

    /**
     * Created only when online statistics are enabled
     */
    private OCassandraObject mOCassandraObject;

    /**
     * For cache items and options consume
     */
    private StorageInMemoryCache<Integer, Map> mCacheItems;
    /**
     * The options cache is keyed by supplement id and the items cache by product id; each value is
     * the info map read from DataLogicItems. Both stay null when online statistics are disabled.
     */
    private StorageInMemoryCache<Integer, Map> mCacheOptions;

    /**
     * Time to live of cached entries
     */
    private final long MAX_CACHE_TIMETOLIVE = 3600;

    /**
     * At a regular schedule, clean cache
     */
    private final long MAX_CACHE_TIMERINTERVAL = 600;

    /**
     * Max main elements of HashMap cache
     */
    private final int MAX_CACHE_ELEMENTS = 1000;

    /**
     * AppLocal.IS_STATS_ONLINE_ENABLED is read only here. When it is false, no remote object or
     * caches are created, so isNetworkConnected returns false and trackOrder sends nothing for the
     * life of the instance.
     */
    private OKeenProject() {
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
            this.mOCassandraObject = new OCassandraObject();

            mCacheItems = new StorageInMemoryCache<Integer, Map>(MAX_CACHE_TIMETOLIVE, MAX_CACHE_TIMERINTERVAL, MAX_CACHE_ELEMENTS);
            mCacheOptions = new StorageInMemoryCache<Integer, Map>(MAX_CACHE_TIMETOLIVE, MAX_CACHE_TIMERINTERVAL, MAX_CACHE_ELEMENTS);

        }
    }

    /**
     * Lazy creation with no locking, so the first call fixes whether statistics are enabled for
     * the rest of the run.
     */
    public static OKeenProject getInstance() {
        if (m_instance == null) {
            m_instance = new OKeenProject();
        }
        return m_instance;
    }

    /**
     * Sets the data logic once
     */
    public void setDlItems(DataLogicItems dl) {
        // Later calls with another DataLogicItems are ignored, and the first one given stays in
        // use.
        if (dlItems == null) {
            dlItems = dl;
        }
    }

    /**
     * Test if the statistics host can be reached on port 80
     *
     * @return
     */
    private boolean isNetworkConnected() {

        try {
            // No remote object means statistics are off, which is reported as not connected.
            if (mOCassandraObject == null) {
                return false;
            }
            String host = mOCassandraObject.host();
            int port = 80;

            int timeOutInMilliSec = 5000;
            // The socket only probes a TCP connection within 5000 ms and is closed at once by
            // try-with-resources. An unknown host, a refused connection or a timeout all reach the
            // catch and give false.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), timeOutInMilliSec);
            }
            return true;
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Update user keen_io info of local database installation
     *
     */
    private void updateUserKeenIoOrIgnore() {

        // Writes the id only when the stored one is missing or differs. For example, stored "a"
        // with current "b" causes a write, while stored "b" causes none.
        if (dlItems != null) {

            if (USER_KEEN_ID != null) {
                try {
                    String result = dlItems.getUserKeenIo();

                    if (result == null) {
                        dlItems.updateUserKeenIo(USER_KEEN_ID);
                    } else if (result != null && !result.equals(USER_KEEN_ID)) {
                        dlItems.updateUserKeenIo(USER_KEEN_ID);
                    }

                    // Set even when no write was needed, because the stored value already matches.
                    // An exception skips this line, so the next trackOrder tries again.
                    isUserKeenIOSaved = true;
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Update user keen_io info of local database installation
     * Always update user info to db
     *
     */
    private void updateUserKeenIoCaisse() {

        if (dlItems != null) {

            if (USER_KEEN_ID != null) {
                try {
                    // Unlike updateUserKeenIoOrIgnore, it writes without reading first;
                    // readInfoUserLocal calls it right after an id arrives from the remote object.
                    dlItems.updateUserKeenIo(USER_KEEN_ID);
                    isUserKeenIOSaved = true;
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Read if USER_KEEN_ID exists on the local database or require the remote
     * service for info
     *
     */
    private void readInfoUserLocal() {
        if (dlItems == null) {
            return;
        }

        // Runs only while no id is known, and the local database is tried before any remote call.
        if (USER_KEEN_ID == null && mOCassandraObject != null) {
            try {
                String result = dlItems.getUserKeenIo();

                if (result != null) {
                    USER_KEEN_ID = result;
                    isUserKeenIOSaved = true;

                } else {
                    // The remote lookup comes first. If it returns no user, pushUserInfo is asked
                    // for one, and the id it returns is then saved locally.
                    User mUser = mOCassandraObject.readUserInfo();

                    if (mUser == null) {
                        mUser = mOCassandraObject.pushUserInfo();
                    }

                    if (mUser != null) {
                        USER_KEEN_ID = mUser.getKeen_id();
                        updateUserKeenIoCaisse();
                    }
                }
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
    }

    /**
     *
     * @param object
     * @param orderType
     */
    private void pushOrderTypeAttributes(Map<String, Object> object, String orderType) {

        // All three flags start at 0, so every event carries all three keys and at most one of
        // them becomes 1.
        object.put("at_spot", 0);
        object.put("delivery", 0);
        object.put("take_away", 0);

        // For example, "A Emporter" gives at_spot 0, delivery 0 and take_away 1, and any other
        // string leaves all three at 0. A null type makes the switch throw NullPointerException,
        // which trackOrder's try logs, so sent stays false.
        switch (orderType) {
            case "Sur Place":
                object.replace("at_spot", 1);
                break;
            case "A Emporter":
                object.replace("take_away", 1);
                break;
            case "En Livraison":
                object.replace("delivery", 1);
                break;
        }
    }

    /**
     * Send order statistics
     *
     */
    public void trackOrder(TicketInfo ticket, boolean isInflux) {

        // Each call first resolves the user id if it is missing and retries saving it locally, so
        // that the send condition below can see the result.
        if (USER_KEEN_ID == null) {
            try {
                readInfoUserLocal();
            } catch (Exception ex) {
                LogToFile.log("sever", null, ex);
            }
        }

        if (isUserKeenIOSaved == false) {
            updateUserKeenIoOrIgnore();
        }

        // -1 stands for no licence text and blocks sending.
        long licenceId = AppLocal.licenseText != null ? AppLocal.licenseText.getLicenseID() : -1;

        // only send when the user key, the licence and the network are available
        if (dlItems != null && mOCassandraObject != null && ticket != null && USER_KEEN_ID != null && licenceId != -1 && isNetworkConnected() == true) {

            // The ticket date is the timestamp of every event below. It also stands in for paid_at
            // whenever getDatePaid is null.
            long timestamp = ticket.getM_dDate().getTime();
            // Stays false unless every event below is written without an exception. The finally
            // block reads it to decide whether to mark the ticket.
            boolean sent = false;
            try {

                // push the order
                {
                    // Order event, one per ticket, with totals, type and the ticket's user.
                    Map<String, Object> order = new HashMap<String, Object>();

                    order.put("keenio_user_id", USER_KEEN_ID);
                    order.put("procaisse_licence_id", licenceId);
                    order.put("order_id", ticket.getId());
                    order.put("timestamp", timestamp);

                    // add paid at
                    order.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                    order.put("total", ticket.getTotal());
                    order.put("real_total", ticket.getRealTotal());
                    order.put("type", ticket.getType());

                    order.put("user_id", ticket.getUser().getId());
                    order.put("user_name", ticket.getUser().getName());

                    // tag the order type
                    pushOrderTypeAttributes(order, ticket.getType());

                    mOCassandraObject.writeEventMap(new Order(), order);
                }

                // cashier
                {
                    // Cashier event, with the same user and total as the order event and the type
                    // under order_type.
                    Map<String, Object> cachier = new HashMap<String, Object>();

                    cachier.put("keenio_user_id", USER_KEEN_ID);
                    cachier.put("procaisse_licence_id", licenceId);
                    cachier.put("order_id", ticket.getId());

                    // order type & and tag
                    cachier.put("order_type", ticket.getType());
                    cachier.put("user_id", ticket.getUser().getId());
                    cachier.put("name", ticket.getUser().getName());

                    cachier.put("total", ticket.getTotal());
                    cachier.put("timestamp", timestamp);

                    // add paid at
                    cachier.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                    // tag the order type
                    pushOrderTypeAttributes(cachier, ticket.getType());

                    mOCassandraObject.writeEventMap(new Cashier(), cachier);
                }

                // push payments
                for (PaymentInfo p : ticket.getPayments()) {

                    // One payment event per PaymentInfo of the ticket, carrying its name and its
                    // total as amount.
                    Map<String, Object> payment = new HashMap<String, Object>();

                    payment.put("keenio_user_id", USER_KEEN_ID);
                    payment.put("procaisse_licence_id", licenceId);
                    payment.put("order_id", ticket.getId());

                    // order type
                    payment.put("order_type", ticket.getType());

                    // add the rest
                    payment.put("name", p.getName());
                    payment.put("amount", p.getTotal());
                    payment.put("timestamp", timestamp);

                    // add paid at
                    payment.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                    // tag the order type
                    pushOrderTypeAttributes(payment, ticket.getType());

                    // push the payment
                    mOCassandraObject.writeEventMap(new Payment(), payment);
                }

                // loop lines 
                Map<Integer, Object> categories_products = new HashMap<Integer, Object>();

                // Each line produces an item event and one event per option. Its category totals
                // are gathered in categories_products, keyed by category id, and sent only after
                // all lines.
                for (TicketLineInfo line : ticket.getLines()) {

                    Map<String, Object> item = new HashMap<String, Object>();

                    // A new token for each line, put as item_uuid on the item event and on each of
                    // its option events so they can be matched.
                    String itemToken = StringUtils.uuidTimestamp();
                    Map<String, Object> item_info = null;

                    try {
                        if (mCacheItems != null) {
                            // On a cache miss the info is read from DataLogicItems and put in the
                            // cache for later tickets.
                            item_info = mCacheItems.get(line.getProductID());
                            ProLogger.log("FROM CACHE", line.getProductID(), item_info);
                        }

                        if (dlItems != null && item_info == null) {
                            item_info = dlItems.getItemInfoById(line.getProductID());
                            mCacheItems.put(line.getProductID(), item_info);

                            ProLogger.log("FROM DATABASE", line.getProductID(), item_info);
                        }
                    } catch (Exception ex) {
                        // A failed lookup is only logged. The item is still sent, with price_buy 0
                        // and an empty category.
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                    // order item
                    item.put("item_uuid", itemToken);

                    item.put("keenio_user_id", USER_KEEN_ID);
                    item.put("procaisse_licence_id", licenceId);
                    item.put("order_id", ticket.getId());
                    item.put("order_type", ticket.getType());

                    item.put("timestamp", timestamp);
                    // Same rule as paid_at elsewhere: the paid date if present, otherwise the
                    // ticket date.
                    item.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : ticket.getM_dDate().getTime());

                    // add the rest
                    item.put("item_id", line.getProductID());
                    item.put("name", line.getNameProduct());
                    item.put("quantity", line.getMultiply());

                    item.put("price", line.getPriceProduct());
                    item.put("price_amount", line.getValueProduct());
                    // add the HT
                    item.put("ht_amount", line.getHtAmount());

                    item.put("ttc_amount", line.getValue());
                    item.put("tax_rate", line.getTaxRate());
                    item.put("tax_amount", line.getTax());

                    // menu ?
                    item.put("menu", line.isMenu());

                    // order type tag
                    pushOrderTypeAttributes(item, ticket.getType());

                    // price_buy comes from the product info, or 0d when the info lacks it.
                    if (item_info != null && item_info.containsKey("price_buy")) {
                        item.put("price_buy", item_info.get("price_buy"));
                    } else {
                        item.put("price_buy", 0d);
                    }

                    // Filled only from the product info. If that info has neither category name
                    // nor id, the map stays empty and no category total is collected for this
                    // line.
                    Map<String, Object> category = new HashMap<String, Object>();

                    // keep category here: [ note: this value is base on both cache and realtime ]
                    if (item_info != null && item_info.containsKey("category_name")) {
                        item.put("category_name", item_info.get("category_name"));
                        category.put("category_name", item_info.get("category_name"));
                    } else {
                        item.put("category_name", "");
                    }

                    if (item_info != null && item_info.containsKey("category_id")) {
                        item.put("category_id", item_info.get("category_id"));
                        category.put("category_id", item_info.get("category_id"));
                    } else {
                        item.put("category_id", 0);
                    }

                    // if got category, we prepare a category to push it later
                    if (category.size() > 0) {

                        category.put("keenio_user_id", USER_KEEN_ID);
                        category.put("procaisse_licence_id", licenceId);
                        category.put("order_id", ticket.getId());
                        category.put("order_type", ticket.getType());

                        category.put("timestamp", ticket.getM_dDate().getTime());
                        category.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                        // take quantity
                        category.put("quantity", line.getMultiply());
                        category.put("amount", line.getValue());

                        // order type tag
                        pushOrderTypeAttributes(category, ticket.getType());

                        // Lines with the same category id are summed into one map. For example,
                        // two lines of category 7 with multiply 2.0 and 1.0 and values 10.0 and
                        // 5.0 give one event with quantity 3.0 and amount 15.0, keeping the other
                        // fields of the first line's map.
                        Integer k = (Integer) category.get("category_id");
                        if (categories_products.containsKey(k)) {
                            Map<String, Object> old = (Map<String, Object>) categories_products.get(k);

                            // replace quatity also
                            old.replace("quantity", ((Double) old.get("quantity")) + line.getMultiply());

                            // replace amount
                            old.replace("amount", ((Double) old.get("amount")) + line.getValue());

                            categories_products.replace(k, old);
                        } else {
                            categories_products.put((Integer) category.get("category_id"), category);
                        }
                    }

                    List<Map<String, Object>> pushOptions = new ArrayList<Map<String, Object>>();

                    // check for option
                    for (OptionItemOrder opt : line.getListSupplements()) {

                        Map<String, Object> option = new HashMap<String, Object>();

                        Map<String, Object> option_info = null;

                        try {
                            if (mCacheOptions != null) {
                                // Option info is cached by supplement id, in the same way as
                                // product info.
                                option_info = mCacheOptions.get(opt.getSupplement());
                            }

                            if (dlItems != null && option_info == null) {
                                option_info = dlItems.getOptionInfoById(opt.getSupplement());

                                mCacheOptions.put(opt.getSupplement(), option_info);
                            }
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                        // Same token as the line's item event.
                        option.put("item_uuid", itemToken);

                        option.put("keenio_user_id", USER_KEEN_ID);
                        option.put("procaisse_licence_id", licenceId);
                        option.put("order_id", ticket.getId());
                        option.put("order_type", ticket.getType());

                        option.put("timestamp", timestamp);
                        option.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                        option.put("item_id", line.getProductID());
                        option.put("option_id", opt.getSupplement());

                        // add the rest
                        option.put("name", opt.getNameSupplement());
                        option.put("quantity", opt.getNumberOption());

                        // price is the per-unit value: an option price of 3.0 with 2 options gives
                        // 1.5. amount is the option price itself, and amount_total multiplies it
                        // by the line quantity, so 3.0 on a line of 2 gives 6.0.
                        option.put("price", opt.getPrice() / opt.getNumberOption());
                        option.put("amount", opt.getPrice());

                        option.put("amount_total", opt.getPrice() * line.getMultiply());

                        option.put("is_ingredient", false);

                        // These defaults stay unless the option info holds both the category id
                        // and the category name.
                        option.put("option_category_id", 0);
                        option.put("option_category_name", "");

                        // order type tag
                        pushOrderTypeAttributes(option, ticket.getType());

                        // the option category is known: push it and tag the option with it
                        if (option_info != null && option_info.containsKey("category_id") && option_info.containsKey("category_name")) {

                            // Option category events are written once per option, not summed
                            // across lines as product categories are.
                            Map<String, Object> option_category = new HashMap<String, Object>();

                            // get extra info now
                            option_category.put("keenio_user_id", USER_KEEN_ID);
                            option_category.put("procaisse_licence_id", licenceId);
                            option_category.put("order_id", ticket.getId());
                            option_category.put("order_type", ticket.getType());

                            option_category.put("timestamp", timestamp);
                            option_category.put("paid_at", ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : timestamp);

                            option_category.put("category_id", option_info.get("category_id"));
                            option_category.put("category_name", option_info.get("category_name"));

                            // take quantity
                            option_category.put("quantity", opt.getNumberOption() * line.getMultiply());
                            option_category.put("amount", opt.getPrice() * line.getMultiply());

                            // tag order 
                            pushOrderTypeAttributes(option_category, ticket.getType());

                            // put the right data to option
                            option.replace("option_category_id", option_info.get("category_id"));
                            option.replace("option_category_name", option_info.get("category_name"));

                            // let providing options
                            mOCassandraObject.writeEventMap(new OptionCategory(), option_category);
                        }

                        // let providing options
                        mOCassandraObject.writeEventMap(new Option(), option);
                    }

                    // the item, instant push
                    mOCassandraObject.writeEventMap(new OrderItem(), item);
                }

                // push provided categories
                for (Map.Entry<Integer, Object> entry : categories_products.entrySet()) {
                    // Sent after the line loop, so each product category goes out once with its
                    // summed quantity and amount.
                    Integer key = entry.getKey();
                    Map<String, Object> value = (Map<String, Object>) entry.getValue();

                    mOCassandraObject.writeEventMap(new Category(), value);
                }
                // Reached only when no write above threw.
                sent = true;

            } catch (Exception ex) {
                // Any exception stops the remaining events of this ticket. Events already written
                // are not taken back, and the ticket stays unsynchronised, so a later
                // doSynchronize sends it again.
                LogToFile.log("sever", ex.getMessage(), ex);
            } finally {
                try {
                    // synchronised only once all its events were sent: else the next synchronisation sends it again
                    if (sent) dlItems.setTicketSynchronized(ticket.getId(), true);
                } catch (BasicException ex) {
                    // Only a failure to mark the ticket is logged here.
                    Logger.getLogger(OKeenProject.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     *
     * @param orderId
     */
    public void removeAttachedOrder(String orderId, boolean isInflux) {

        // Resolves the user id the same way trackOrder does, before the remote removal.
        if (USER_KEEN_ID == null) {
            try {
                readInfoUserLocal();
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }

        if (mOCassandraObject != null) {

            // USER_KEEN_ID is passed as it is, even if it is still null after the lookup.
            int result = mOCassandraObject.removeLines(USER_KEEN_ID, orderId);
            ProLogger.log("remove line result", result, orderId);

            // Only a result of 0 from removeLines leads to unsetTicketSynchronized with this order
            // id and false. Any other result leaves the local flags unchanged.
            if (dlItems != null && result == 0) {
                try {
                    dlItems.unsetTicketSynchronized(orderId, false);
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }
        }
    }

    /**
     *
     * @return
     */
    public String readUserInfoInflux() {
        if (mOCassandraObject != null) {
            try {
                // A user found remotely replaces the in-memory id and clears the saved flag, so
                // the next trackOrder stores it through updateUserKeenIoOrIgnore. Returns null
                // when there is no user, when an error occurs, or when statistics are disabled.
                User mUser = mOCassandraObject.readUserInfo();

                if (mUser == null) {
                    return null;
                }

                USER_KEEN_ID = mUser.getKeen_id();
                isUserKeenIOSaved = false;

                return mUser.getKeen_id();
            } catch (Exception e) {
                LogToFile.log("sever", null, e);

                return null;
            }
        }

        return null;
    }

    public void pushUserInfoInflux() {
        if (mOCassandraObject != null) {
            try {
                // Asks the remote object to provide a user. A returned user replaces the id and
                // clears the saved flag, while a null user leaves the current id in place.
                User mUser = mOCassandraObject.pushUserInfo();

                if (mUser != null) {
                    USER_KEEN_ID = mUser.getKeen_id();
                    isUserKeenIOSaved = false;
                }
            } catch (Exception e) {
                LogToFile.log("sever", null, e);
            }
        }
    }

    /**
     * Two passes: first sends tickets not yet synchronised, then removes remote lines for tickets
     * marked for unattachment.
     */
    public void doSynchronize() {

        ProLogger.log("doSynchronize() start ", new Date());

        // Connectivity is probed once here, and trackOrder probes again for each ticket.
        if (dlItems != null && isNetworkConnected() == true) {
            if (mOCassandraObject != null) {
                try {
                    // 500 is passed to the loader. Each id is then fetched and sent through
                    // trackOrder, whose finally block marks the ticket only when all its events
                    // were written.
                    List mListIds = dlItems.loadOrderIdsNotSynchronized(500);

                    ProLogger.log("doSynchronize() list orders ", mListIds.size());
                    ProLogger.log("doSynchronize() size cache", mCacheItems.size());

                    // send order attach to influx
                    for (Iterator iterator = mListIds.iterator(); iterator.hasNext();) {
                        String idTicket = (String) iterator.next();
                        TicketInfo mTicketInfo = dlItems.fetchTicketNotSynchronized(idTicket, true);

                        if (mTicketInfo != null) {
                            ProLogger.log("doSynchronize() order ", mTicketInfo.getId(), new Date());
                            trackOrder(mTicketInfo, true);
                        }
                    }

                    // send canceled orders to Influx
                    List<TicketInfo> unattached = dlItems.loadOrderSynchronizedToUnattach();

                    // Second pass: each listed ticket goes through removeAttachedOrder, which
                    // clears its synchronised state locally when the remote removal returns 0.
                    ProLogger.log("doSynchronize() list canceled ", unattached.size());

                    for (Iterator<TicketInfo> iterator = unattached.iterator(); iterator.hasNext();) {

                        TicketInfo next = iterator.next();
                        ProLogger.log("doSynchronize() unattach ", next.getId(), new Date());
                        removeAttachedOrder(next.getId(), true);
                    }

                } catch (BasicException ex) {
                    // Only BasicException is caught here. Any other exception type leaves the
                    // loops and propagates to the caller.
                    LogToFile.log("sever", null, ex);
                }
            }
        }

        ProLogger.log("doSynchronize() end ", new Date());
    }

    /**
     * Empties both caches, with null checks because they exist only when statistics are enabled.
     * Entries are read again from DataLogicItems on the next miss.
     */
    public void clearCache() {
        if (mCacheItems != null) {
            mCacheItems.forceClean();
        }

        if (mCacheOptions != null) {
            mCacheOptions.forceClean();
        }
    }

}
