package core.im.login.policy;

/**
 * Which logins the chat service accepts at the same time: several users (one session per server),
 * but one user per server.
 */
public class LoginPolicy {
    public static class Holder {
        private static final LoginPolicy INSTANCE = new LoginPolicy(true, false);

        public static LoginPolicy get() {
            return INSTANCE;
        }
    }

    private final boolean multiUserSupported;
    private final boolean serverShared;

    public LoginPolicy(boolean multiUserSupported, boolean serverShared) {
        this.multiUserSupported = multiUserSupported;
        this.serverShared = serverShared;
    }

    public boolean isMultiUserSupported() {
        return multiUserSupported;
    }

    public boolean isServerShared() {
        return serverShared;
    }
}
