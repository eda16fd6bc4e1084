/*
 * An immutable title and message pair, serializable so it can be passed between components, and
 * shown one per row by NotificationAdapter.
 */
package valbera.earn_cash_paytm.model;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    private String title;
    private String message;

    public NotificationItem(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
