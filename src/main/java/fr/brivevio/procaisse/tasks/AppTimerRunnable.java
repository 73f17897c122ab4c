package fr.brivevio.procaisse.tasks;

/**
 * The job AppTimerTask runs each second
 */
public interface AppTimerRunnable {

    /**
     * Called each second on the timer's thread
     */
    void executor();

    /**
     * Called when another runnable replaces this one
     */
    void doFinalize();
}
