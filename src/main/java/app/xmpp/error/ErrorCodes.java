/*
 * Wraps app-specific error conditions in Smack's XMPPError and turns error codes into user-facing
 * strings. A static table in ConditionMapping pairs each ErrorCode constant with a numeric code
 * and the CONTINUE type. The constructor looks its condition up in that table and stores the
 * condition string, type and code in fields of its own, which the overridden getters return.
 * codeOf uses the same table and falls back to Smack's standard code. messageOf switches on an
 * error's code to pick a string resource, so the numbers in the table and in that switch must stay
 * in step.
 */
package app.xmpp.error;

import com.example.app.SyimApp;
import com.ljs.sxt.R;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * 服务器返回错误吗.
 */
public class ErrorCodes extends XMPPError {
	// Smack 3.2.1 keeps these private in XMPPError: the app's error carries its own.
	private Type type;
	private int code;
	/**
	 * Holds the condition's string form, which the default branch of messageOf prints next to the
	 * code.
	 */
	private String condition;

	/**
	 * Reads this class's own field, so the result is null for a condition that has no table entry.
	 */
	@Override
	public Type getType() {
		return type;
	}

	/**
	 * Stays 0 unless applyCondition found a table entry; for ACCOUNT_EXIST it is 604.
	 */
	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getCondition() {
		return condition;
	}

	/**
	 * The code Smack gives a standard condition (0 when it has none).
	 */
	public static int getErrorCodeBy(Condition condition) {
		// Builds a throwaway XMPPError only to read the code Smack attaches to the condition.
		return new XMPPError(condition).getCode();
	}
	   
	/**
	 * Hands the condition to Smack first, then copies type, code and condition string from the
	 * app's table through applyCondition. The null check reads this class's own type field, which
	 * the superclass constructor does not set.
	 */
	public ErrorCodes(ErrorCode xmppErrorCode) {
		super(xmppErrorCode);
		if(this.type==null){
			applyCondition(xmppErrorCode);
		}
	}

    /**
     * Table entries take priority over Smack's codes: codeOf(ErrorCode.USER_NOT_FOUND) gives 801,
     * while a condition missing from the table gets whatever getErrorCodeBy returns.
     */
    public static int codeOf(Condition code){
		ConditionMapping cm = ConditionMapping.ofCondition(code);
    	if(cm!=null){
    		return cm.getCode();
    	}else{
    		return getErrorCodeBy(code);
    	}
    }

    /**
     * Works on any XMPPError through getCode, so an ErrorCodes instance is matched by its table
     * code and a plain Smack error by Smack's code. Codes 402 and 704 share the invite-code
     * message. A code with no case, for example condition "x" with code 0, falls to the default
     * branch, which formats "x(0)" into the unknown_err_by_code resource. Every branch reads
     * resources through SyimApp.getAppInstance(), so the application instance must already exist.
     */
    public static String messageOf(XMPPError error){
    	switch (error.getCode()) {
		case 600:
			return SyimApp.getAppInstance().getString(R.string.succeed);
		case 402:
		case 704:
			return SyimApp.getAppInstance().getString(R.string.invite_code_invalid);
		case 601:
			return SyimApp.getAppInstance().getString(R.string.no_response_from_server);
		case 602:
			return SyimApp.getAppInstance().getString(R.string.unknown);
		case 603:
			return SyimApp.getAppInstance().getString(R.string.remote_server_error);
		case 604:
			return SyimApp.getAppInstance().getString(R.string.account_exist);
		case 701:
			return SyimApp.getAppInstance().getString(R.string.server_fulled_hint);
		case 702:
			return SyimApp.getAppInstance().getString(R.string.verfifycode_notfind);
		case 703:
			return SyimApp.getAppInstance().getString(R.string.verfifycode_is_outtime);
		case 801:
			return SyimApp.getAppInstance().getString(R.string.user_not_find);
		case 802:
			return SyimApp.getAppInstance().getString(R.string.password_mismatching);
		case 803:
			return SyimApp.getAppInstance().getString(R.string.disable_multiple_account);
		case 804:
			return SyimApp.getAppInstance().getString(R.string.disable_multiple_account_with_server);
		case 805:
			return SyimApp.getAppInstance().getString(R.string.login_local_timeout);
		default:{
			String errinfo = error.getCondition()+"("+error.getCode()+")";
			return SyimApp.getAppInstance().getString(R.string.unknown_err_by_code,errinfo);
		}
		}
    }
    
	/**
	 * Pairs a numeric code with an error type. The condition passed to the constructor is not
	 * stored; the map key supplied alongside it identifies the entry.
	 */
	private static class ConditionMapping {
		private int code;
        private XMPPError.Type type;
		/**
		 * Filled once, when the nested class is first used; looking up a condition that was never
		 * put here returns null.
		 */
		private static Map<Condition,ConditionMapping> conditionMap=buildConditionMap();
		private ConditionMapping(Condition condition, Type type, int code) {
			this.code=code;
			this.type=type;
		}
		
        /**
         * All 14 entries share the CONTINUE type. The codes fall into three bands, 600-604,
         * 701-704 and 801-805, and messageOf has a case for each of them.
         */
        private static Map<Condition,ConditionMapping> buildConditionMap(){
            final Map<Condition,ConditionMapping> map = new HashMap<Condition,ConditionMapping>(22);
            XMPPError.Type type = XMPPError.Type.CONTINUE;
            ErrorCode c1 = ErrorCode.SUCCESS;
            map.put(c1,new ConditionMapping(c1,type,600));
            ErrorCode c2 = ErrorCode.NO_RESPONSE_FROM_SERVER;
            map.put( c2,new ConditionMapping(c2,type,601));
            ErrorCode c22 = ErrorCode.UNKNOWN;
            map.put( c22,new ConditionMapping(c22,type,602));
            ErrorCode c3 = ErrorCode.CONNECTION_SERVER_FAILED;
            map.put( c3,new ConditionMapping(c3,type,603));
            ErrorCode c4 = ErrorCode.ACCOUNT_EXIST;
            map.put( c4,new ConditionMapping( c4,type,604));
            ErrorCode c5 = ErrorCode.USER_COUNT_FULL;
            map.put( c5,new ConditionMapping( c5,type,701));
            ErrorCode c6 = ErrorCode.VERIFY_CODE_NOT_FOUND;
            map.put( c6,new ConditionMapping( c6,type,702));
            ErrorCode c7 = ErrorCode.VERIFY_CODE_OUT_OF_TIME;
            map.put( c7,new ConditionMapping( c7,type,703));
            ErrorCode c66 = ErrorCode.REGCODE_AVAILABLE;
            map.put( c66,new ConditionMapping( c66,type,704));
            ErrorCode c8 = ErrorCode.USER_NOT_FOUND;
            map.put( c8,new ConditionMapping( c8,type,801));
            ErrorCode c9 = ErrorCode.PASSWORD_MISMATCHING;
            map.put( c9,new ConditionMapping( c9,type,802));
            ErrorCode c10 = ErrorCode.DISABLE_MULTIPLE_ACCOUNT;
            map.put( c10,new ConditionMapping( c10,type,803));
            ErrorCode c11 = ErrorCode.DISABLE_MULTIPLE_ACCOUNT_WITH_SERVER;
            map.put( c11,new ConditionMapping( c11,type,804));
            ErrorCode c12 = ErrorCode.LOGIN_LOCAL_TIMEOUT;
            map.put( c12,new ConditionMapping( c12,type,805));
            return map;
        }
        
	    protected static ConditionMapping ofCondition(Condition condition) {
            return conditionMap.get(condition);
         }
		protected int getCode() {
			return code;
		}

		protected XMPPError.Type getType() {
			return type;
		}

	}
	
    /**
     * Always records the condition's string form; type and code are set only when a table entry
     * exists, and otherwise keep null and 0.
     */
    private void applyCondition(ErrorCode condition) {
    	 ConditionMapping m = ConditionMapping.ofCondition(condition);
    	 this.condition=condition.toString();
    	 if(m!=null){
    		 this.type = m.getType();
         	 this.code = m.getCode();
    	 }
	}
	
    /**
     * App-defined conditions, each identified by its string value; every constant declared here
     * has an entry in the ConditionMapping table.
     */
    public static class ErrorCode extends Condition {
    	/**
    	 * 本应用内 构建的异常类型
    	 */
            
        public static final ErrorCode SUCCESS = new ErrorCode("succeed"); 
        public static final ErrorCode NO_RESPONSE_FROM_SERVER = new ErrorCode("no_response_from_server"); 
        public static final ErrorCode UNKNOWN = new ErrorCode("unknown"); 
        public static final ErrorCode CONNECTION_SERVER_FAILED = new ErrorCode("connection_server_failed"); 
        /** 注册 返回值*/
        public static final ErrorCode USER_COUNT_FULL = new ErrorCode("user_count_isfull"); 
        public static final ErrorCode REGCODE_AVAILABLE = new ErrorCode("regcode_isAvailable"); 
        public static final ErrorCode ACCOUNT_EXIST = new ErrorCode("account_exist");
        public static final ErrorCode VERIFY_CODE_NOT_FOUND = new ErrorCode("verfifycode_notfind"); 
        public static final ErrorCode VERIFY_CODE_OUT_OF_TIME = new ErrorCode("verfifycode_is_outtime"); 

        // 登录返回值
        public static final ErrorCode USER_NOT_FOUND = new ErrorCode("user_not_find");
        public static final ErrorCode PASSWORD_MISMATCHING = new ErrorCode("password_mismatching"); 
        
        public static final ErrorCode DISABLE_MULTIPLE_ACCOUNT = new ErrorCode("disable_multiple_account"); 
        public static final ErrorCode DISABLE_MULTIPLE_ACCOUNT_WITH_SERVER = new ErrorCode("disable_multiple_account_with_server");
        public static final ErrorCode LOGIN_LOCAL_TIMEOUT = new ErrorCode("login_local_timeout");
        
		/**
		 * A new condition needs an entry in buildConditionMap to get a code and a case in
		 * messageOf to get its own message.
		 */
		public ErrorCode(String value) {
			super(value);
		}

    }
}
