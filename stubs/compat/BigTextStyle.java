// Stand-in for the shrunk big-text notification style: holds the big text.
package compat;

public class BigTextStyle extends NotificationStyle {
    public CharSequence bigText;
}
