/*
 * Receives broadcasts whose action is a prefix followed by this device's id and routes them to two
 * subclass hooks: a points action hands its TaskPayload extra to handlePayload, and a task action
 * calls onTaskTriggered. The two static builders produce the exact strings onReceive accepts, so
 * sender and receiver must get the same id from DeviceIdProvider. At each step a missing id,
 * missing action, wrong id suffix or bad extra is logged and handling stops. Every Throwable is
 * caught, so nothing propagates out of onReceive.
 */
package com.cy.cy.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cy.cy.libs.common.text.IntentActions;
import com.cy.cy.libs.support.device.DeviceIdProvider;
import com.cy.cy.libs.support.log.AppLogger;

import java.io.Serializable;

/**
 * BroadcastReceiver that dispatches the points and task broadcasts addressed to this app.
 */
public abstract class PointsReceiver extends BroadcastReceiver {

    /**
     * Builds the points broadcast action for this app, or null when no id is available.
     */
    public static String buildPointsAction(final Context context) {
        String pointsAction;

        // Any Throwable from reading the id or the prefix yields null, so callers must null-check
        // the result before using it as an action.
        try {
            pointsAction = null;
            final String deviceId = DeviceIdProvider.getDeviceId(context);

            if (deviceId != null) {
                // The id is appended with no separator, so prefix P and id abc give Pabc, the
                // string onReceive compares against, ignoring case.
                pointsAction = com.cy.cy.os.text.PointsStrings.getPointsActionPrefix() + deviceId;
            }
        } catch (Throwable t) {
            pointsAction = null;
        }
        return pointsAction;
    }


    /**
     * Builds the task broadcast action for this app, or null when no id is available.
     */
    public static String buildTaskAction(final Context context) {
        String pointsAction;

        try {
            pointsAction = null;
            final String deviceId = DeviceIdProvider.getDeviceId(context);

            if (deviceId != null) {
                // This is built the same way as buildPointsAction but with the task prefix, which
                // onReceive tests in its second branch.
                pointsAction = com.cy.cy.os.text.PointsStrings.getTaskActionPrefix() + deviceId;
            }
        } catch (Throwable t) {
            pointsAction = null;
        }
        return pointsAction;
    }


    /**
     * Subclasses receive the broadcasts through {@link #handlePayload(Context, TaskPayload)}
     * and {@link #onTaskTriggered(Context)}.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            final String deviceId = DeviceIdProvider.getDeviceId(context);

            if (deviceId == null) {
                AppLogger.logWarning(com.cy.cy.os.text.PointsStrings.getMissingIdLog());
            } else {
                final String intentAction = IntentActions.normalize(intent.getAction());

                // A null normalized action is logged. An action with neither prefix falls through
                // both branches and is dropped without a log. The points prefix is tested first,
                // so an action starting with both prefixes takes the points branch.
                if (intentAction == null) {
                    AppLogger.logWarning(com.cy.cy.os.text.PointsStrings.getMissingActionLog());
                } else if (intentAction.startsWith(com.cy.cy.os.text.PointsStrings.getPointsActionPrefix())) {
                    // Only actions that end with this app's id are handled
                    if (intentAction.equalsIgnoreCase(com.cy.cy.os.text.PointsStrings.getPointsActionPrefix() + deviceId)) {
                        try {
                            // Reading the extra can throw, for example when it cannot be
                            // deserialised, and the empty catch below then ends handling without a
                            // log.
                            final Serializable extra = intent.getSerializableExtra(com.cy.cy.os.text.PointsStrings.getPayloadExtraKey());

                            if (extra == null) {
                                AppLogger.logWarning(com.cy.cy.os.text.PointsStrings.getMissingPayloadLog());
                            } else if (!(extra instanceof TaskPayload)) {
                                AppLogger.logWarningFormat(com.cy.cy.os.text.PointsStrings.getWrongPayloadTypeLog(), TaskPayload.class.getSimpleName());
                            } else {
                                final TaskPayload points = (TaskPayload) extra;

                                // A payload already marked consumed gets a debug log and never
                                // reaches handlePayload.
                                if (points.isConsumed()) {
                                    AppLogger.logDebug(com.cy.cy.os.text.PointsStrings.getPayloadSkippedLog());
                                } else {
                                    try {
                                        handlePayload(context, points);
                                    } catch (Throwable t) {
                                        AppLogger.logThrowable(t);
                                    }
                                    // The delivered log is written even when handlePayload threw,
                                    // because the handler's exception is caught and logged just
                                    // above.
                                    AppLogger.logInfo(com.cy.cy.os.text.PointsStrings.getPayloadDeliveredLog());
                                }
                            }
                        } catch (Throwable t) {
                        }
                    } else {
                        // The prefix matched but the id part did not, so the broadcast is meant
                        // for another id, and only the prefix is logged.
                        AppLogger.logWarningFormat(com.cy.cy.os.text.PointsStrings.getPointsActionMismatchLog(), com.cy.cy.os.text.PointsStrings.getPointsActionPrefix());
                    }
                } else if (intentAction.startsWith(com.cy.cy.os.text.PointsStrings.getTaskActionPrefix())) {
                    if (intentAction.equalsIgnoreCase(com.cy.cy.os.text.PointsStrings.getTaskActionPrefix() + deviceId)) {
                        try {
                            // The task branch carries no payload, and a failure in the subclass
                            // hook is logged and swallowed.
                            onTaskTriggered(context);
                        } catch (Throwable t) {
                            AppLogger.logThrowable(t);
                        }
                    } else {
                        AppLogger.logWarningFormat(com.cy.cy.os.text.PointsStrings.getTaskActionMismatchLog(), com.cy.cy.os.text.PointsStrings.getTaskActionPrefix());
                    }
                }
            }
        } catch (Throwable t) {
        }
    }


    /**
     * This is called only for a non-null, unconsumed TaskPayload whose action matched this
     * device's id.
     */
    protected abstract void handlePayload(Context context, TaskPayload taskPayload);

    protected abstract void onTaskTriggered(final Context context);

}
