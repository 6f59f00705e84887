package com.telteto.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.dto.DeepLinkInfo;

/**
 * Holds the deep link currently waiting to be handled. Links come in through the launch intent
 * (the manifest's intent filter for the app's own scheme); checkDeepLink handles and clears them.
 */
public class DeepLinkManager {

    /**
     * Extra set on a launch intent once its link has been taken, so a later onResume of the same
     * activity does not report it again.
     */
    public static final String EXTRA_DEEP_LINK_TAKEN = "EXTRA_DEEP_LINK_TAKEN";

    /**
     * The link's "menu" decides the type; menus are compared ignoring case.
     */
    public enum eDeepLinkType {
        /**
         * The empty menu never matches: fromString skips NONE and returns it only as the fallback.
         */
        NONE(""),
        PUSHBOX(GlobalAppDefine.PUSHBOX),
        PAGE("page"),
        SIGNUP("signup"),
        SETTING(GlobalAppDefine.SETTING);

        public final String menu;

        eDeepLinkType(String menu) {
            this.menu = menu;
        }

        /**
         * Unknown or missing menus give NONE. The sub value does not change the type.
         */
        public static eDeepLinkType fromString(String menu, String sub) {
            if (TextUtils.isEmpty(menu)) {
                return NONE;
            }
            for (eDeepLinkType type : values()) {
                // First match in declaration order wins, so "PushBox" and "pushbox" both give
                // PUSHBOX.
                if (type != NONE && type.menu.equalsIgnoreCase(menu)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public interface DeepLinkReceiveListener {
        /**
         * Called with the link's URI, or with null when the intent carries no usable link.
         */
        void onCallBack(Uri data);
    }

    public static DeepLinkManager instance;

    public DeepLinkInfo deepLinkInfo;

    public static synchronized DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return deepLinkInfo;
    }

    public void setDeepLinkInfo(DeepLinkInfo deepLinkInfo) {
        this.deepLinkInfo = deepLinkInfo;
    }

    public void clearDeepLinkInfo() {
        deepLinkInfo = null;
    }

    /**
     * Takes the link from the launch intent once, keeps it as the current DeepLinkInfo when it names
     * a known menu, and calls the listener back with the link's URI (null when the intent carries
     * none). An intent without a known link leaves any pending link as it is.
     */
    public void initDynamicLinkData(Intent intent, boolean isRootHome, DeepLinkReceiveListener listener) {
        Uri data = null;

        // The taken flag is kept on this intent object only; a new intent carrying the same link
        // is handled again.
        if (intent != null && intent.getData() != null && !intent.getBooleanExtra(EXTRA_DEEP_LINK_TAKEN, false)) {
            data = intent.getData();
            // Marked before parsing, so a link that yields no DeepLinkInfo is also not read a
            // second time.
            intent.putExtra(EXTRA_DEEP_LINK_TAKEN, true);

            DeepLinkInfo info = DeepLinkInfo.makeDeepLinkInfo(data, isRootHome);
            if (info != null) {
                setDeepLinkInfo(info);
            }
        }

        if (listener != null) {
            // Called on every call; data is also null when this intent's link was already taken,
            // so callers cannot tell that from no link.
            listener.onCallBack(data);
        }
    }
}
