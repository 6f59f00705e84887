package com.telteto.android.database;

import android.content.Context;

import com.telteto.android.dto.PushDto;

import java.util.List;

/**
 * Process-wide holder of the push box and badge count; getInstance() without arguments returns
 * null until the two-argument form has run.
 */
public class PushBoxManager {

	/**
	 * Sentinel meaning "badge unchanged"; it shares the int range with real counts.
	 */
	public static final int RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED = 0x00009003;
	public static Context appContext = null;
	public static PushBoxManager instance = null;
	public static PushBoxDB pushBoxDB = null;
	public static int badgeNumber = 0;
	public DataContext dataContext;

	public static PushBoxManager getInstance() {
		return instance;
	}

	public static PushBoxManager getInstance(Context context,
			DataContext dataContext) {
		if (instance == null) {
			synchronized (PushBoxManager.class) {
				if (instance == null) {
					instance = new PushBoxManager(context, dataContext);
				}
			}
		}

		return instance;
	}

	public PushBoxManager(Context context, DataContext dataContext) {
		appContext = context;
		this.dataContext = dataContext;
		// Opening the manager also purges old pushes, so first use does a delete.
		initDatabase();
	}

	public final void initDatabase() {
		pushBoxDB = PushBoxDB.getInstance(appContext);
		pushBoxDB.pushboxIsArrange();
	}

	public void insertPushData(PushDto pushDto) {
		pushBoxDB.insertPushData(pushDto);

		if (updateBadgeNumber()) {
			dataContext.setPushCount(getBadgeNumber());
		}
	}

	/**
	 * Stores the new count and returns true only when it differs from the last one seen; the
	 * listener is told only then.
	 */
	public boolean updateBadgeNumber() {
		int lastUnreadBadgeNumber = pushBoxDB
				.getPushMeesageNotReadNumber(badgeNumber);
		boolean isBadgeChanged;

		if (lastUnreadBadgeNumber == RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED) {
			isBadgeChanged = false;
		} else {
			badgeNumber = lastUnreadBadgeNumber;
			isBadgeChanged = true;
		}
		return isBadgeChanged;
	}

	public void updateAllPushStatus() {
		pushBoxDB.updateAllPushStatus();

		if (updateBadgeNumber()) {
			dataContext.setPushCount(getBadgeNumber());
		}
	}

	/**
	 * Unlike the other writers this does not refresh badgeNumber or notify dataContext.
	 */
	public void updatePushStatus(int id) {
		pushBoxDB.updatePushStatus(id);
	}

	public List<PushDto> getAllPushMessage() {
		return pushBoxDB.getAllPushMessage();
	}

	public int getBadgeNumber() {
		return badgeNumber;
	}

}
