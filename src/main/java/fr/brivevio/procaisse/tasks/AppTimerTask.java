/*
 * Runs one shared timer that ticks every second from creation and hands each tick to the most
 * recently registered AppTimerRunnable. Each getInstance call finalizes the previous runnable
 * before swapping in the new one.
 */
package fr.brivevio.procaisse.tasks;

import com.telvozo.pos.util.ProLogger;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AppTimerTask extends TimerTask {

	private static AppTimerTask mInstance = null;
	private Timer currentTimeTimer = null;
	/**
	 * Volatile so the timer thread sees a runnable swapped in from another thread.
	 */
	private volatile AppTimerRunnable timerRunnable = null;

	private AppTimerTask() {
		currentTimeTimer = new Timer();
		currentTimeTimer.scheduleAtFixedRate(this, 0, 1000);
	}

	private void setAppTimerRunnable(AppTimerRunnable mRunnable) {
		if (timerRunnable != null) {
			timerRunnable.doFinalize();
		}

		timerRunnable = mRunnable;
	}

	public static AppTimerTask getInstance(AppTimerRunnable mRunnable) {
		if (mInstance == null) {
			mInstance = new AppTimerTask();
		}
		// Runs on every call, so a later caller replaces the earlier runnable.
		mInstance.setAppTimerRunnable(mRunnable);
		return mInstance;
	}

	@Override
	public void run() {
		if (timerRunnable != null) {
			timerRunnable.executor();
		}
	}

	public static void forceGarbageCollector() {
		ProLogger.log("AppTimerTask.gc()", new Date());
		System.gc();
		System.runFinalization();
	}


}
