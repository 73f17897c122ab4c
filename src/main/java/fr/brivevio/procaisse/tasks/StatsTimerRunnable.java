package fr.brivevio.procaisse.tasks;

import com.telvozo.dao.DataLogicItems;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.forms.AppLocal;

/**
 * Online statistics: while they are enabled, at start then every minute, sends the
 * tickets not yet synchronised (OKeenProject.doSynchronize) on a thread of its own, one at a time
 */
public class StatsTimerRunnable implements AppTimerRunnable {

    /**
     * Seconds between two synchronisations
     */
    private static final int INTERVAL = 60;

    private final OKeenProject keenProject;
    private int seconds = 0;
    private Thread worker;

    public StatsTimerRunnable(DataLogicItems dlItems) {
        keenProject = OKeenProject.getInstance();
        keenProject.setDlItems(dlItems);
    }

    @Override
    public void executor() {
        if (seconds++ % INTERVAL == 0 && AppLocal.IS_STATS_ONLINE_ENABLED && (worker == null || !worker.isAlive())) {
            worker = new Thread(keenProject::doSynchronize, "doSynchronize");
            worker.setDaemon(true);
            worker.start();
        }
    }

    @Override
    public void doFinalize() {
        // a synchronisation under way ends on its own
    }
}
