/*
 * Empty base class that the managers and the resolver in this package extend.
 */
package app.common;

public class BaseManager {
    public BaseManager() {
    }
}
