/*
 * Tells lock logic whether screen locking is currently switched on.
 */
package lock;

public interface LockChecker {
    public boolean isLockEnabled();
}
