// Stand-in for the shrunk notification style base class.
package compat;

public abstract class NotificationStyle {
}
