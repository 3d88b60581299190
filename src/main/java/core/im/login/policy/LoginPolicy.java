/*
 * Fixed answers to the login rules, read through the one instance that Holder creates when it is
 * first loaded.
 */
package core.im.login.policy;

/**
 * 登录规则：可同时登录多个服务器的用户；同一服务器上只能登录一个用户
 */
public class LoginPolicy {

    public boolean isMultiUserSupported() {
        return true;
    }

    public boolean isServerShared() {
        return false;
    }

    public static class Holder {
        private static final LoginPolicy POLICY = new LoginPolicy();

        public static LoginPolicy get() {
            return POLICY;
        }
    }
}
