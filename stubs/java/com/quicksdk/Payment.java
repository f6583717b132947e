/*
 * Stand-in for QuickSDK's Payment (QuickSDK, a billing service, is absent here). No payment can be
 * made here, so every order ends unpaid (PayNotifier.onFailed) unless a test's own call to
 * answerNext says how the next one ends.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.util.UUID;

public class Payment {
    public enum Answer { UNPAID, PAID, CANCELLED }

    private static final Payment INSTANCE = new Payment();
    private Answer next = Answer.UNPAID;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** For tests only: how the next payment ends; the one after it is unpaid again. */
    public void answerNext(Answer answer) {
        next = answer;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Answer answer = next;
        next = Answer.UNPAID;
        PayNotifier notifier = QuickSDK.getInstance().payNotifier;
        if (notifier == null) return;
        if (answer == Answer.PAID) {
            notifier.onSuccess(UUID.randomUUID().toString(), order.getCpOrderID(), order.getExtrasParams());
        } else if (answer == Answer.CANCELLED) {
            notifier.onCancel(order.getCpOrderID());
        } else {
            notifier.onFailed(order.getCpOrderID(), "payment is not available", "");
        }
    }
}
