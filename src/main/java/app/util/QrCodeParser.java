/*
 * Parses scanned QR text into a CodeInfo, and offers AES helpers keyed by two strings read lazily
 * from ClientIdentity. parseQrCode strips an optional URL prefix up to the first "?", decrypts the
 * rest with the secret key when encrypted codes are allowed, checks the "SXT" marker, splits on
 * "/", and hands the fields to fillCodeInfo. fillCodeInfo reads them according to the action
 * number in field 1; action 3 carries a second encrypted section that is decrypted with the prefix
 * key followed by field 3. Exceptions inside fillCodeInfo become CodeInfo.getUnableInstance(),
 * while a non-numeric action or file number throws CodeParseException.
 */
package app.util;

import android.text.TextUtils;

import com.example.app.AppConfigHolder;
import com.example.app.HostOverride;
import com.example.bean.CodeInfo;
import com.example.bean.ServerInfo;
import com.example.bean.User;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.FeatureFlags;
import app.identity.ClientIdentity;
import app.xmpp.error.CodeParseException;
import log.Logger2;

public class QrCodeParser {
	/**
	 * Filled on first use by getSecretKey and reused afterwards; prefixKey is cached the same way
	 * by getPrefixKey.
	 */
	private static String secretKey;

	private final static String LOG_TAG = "i0";

	private static String prefixKey;

	/**
	 * Encrypts with the prefix key followed by key, turns the returned bytes into a String and
	 * drops its last character. Any exception, including one from a null src, leaves the result
	 * null.
	 */
	public static String encryptWithPrefix(String src, String key) {
		String encrypted = null;
		try {
			String derivedKey = getPrefixKey() + key;
			byte[] encryptData = AesCipher.encrypt(src.getBytes(), derivedKey);
			encrypted = new String(encryptData);
			//去掉补位
			encrypted = encrypted.substring(0, encrypted.length() - 1);
		} catch (Exception e2) {
		}
		return encrypted;
	}

	/**
	 * Same steps as encryptWithPrefix but keyed by the cached secret key alone; returns null on
	 * any exception.
	 */
	public static String encryptWithSecret(String src) {
		String encrypted = null;
		try {
			byte[] encryptData = AesCipher.encrypt(src.getBytes(), getSecretKey());
			encrypted = new String(encryptData);
			//去掉补位
			encrypted = encrypted.substring(0, encrypted.length() - 1);
		} catch (Exception e2) {
		}
		return encrypted;

	}

	/**
	 * Builds the key the same way as encryptWithPrefix, prefix key then key, and leaves the result
	 * and any failure to AesCipher.decrypt.
	 */
	public static String decryptWithPrefix(String data, String key) {
		String derivedKey = getPrefixKey() + key;
		return AesCipher.decrypt(derivedKey, data);

	}

	public static String decryptWithSecret(String src) {
		return AesCipher.decrypt(getSecretKey(), src);
	}

    /**
     * Integer.valueOf rejects surrounding spaces and null, which is why callers trim first. Any
     * failure is logged and rethrown as CodeParseException.
     */
    private static int parseInt(String targetString) throws CodeParseException {
        try {
            return Integer.valueOf(targetString);
        } catch (Exception e) {
            Logger2.error(LOG_TAG,"该字符串不能转成数字：" + targetString + ",已返回 0 ");
            throw new CodeParseException(e);
        }
    }

    /**
     * Reads fields by position for the action in codeInfo. A missing field raises
     * ArrayIndexOutOfBoundsException, which parseQrCode turns into the unable result. An action
     * outside 1 to 5 adds no user and leaves codeInfo as built.
     */
    private static void fillCodeInfo(String code, String[] arrayData, CodeInfo codeInfo) throws Exception {
        ServerInfo serverInfo;
        User user;
        String temp = null;
        ServerInfo tempServer = null;
        if (codeInfo.getAction() == 1) {
            // SXT/actionNum/fileNum/服务器信息/serverKey/邀请码[/昵称[/邀请人]]
            temp = arrayData[3].trim();
            // Field 3 holds host@n@n@n: the host, then three integers for the ServerInfo
            // constructor, so "h@1@2@3" gives host "h" and 1, 2, 3.
            String[] serverInfos = temp.split("@");
            serverInfo = new ServerInfo(serverInfos[0].trim(),
                    parseInt(serverInfos[1].trim()),
                    parseInt(serverInfos[2].trim()),
                    parseInt(serverInfos[3].trim()));
            // Unlike the other actions, the key here is not trimmed. Nickname and inviter are
            // optional and stay null when fields 6 and 7 are absent.
            serverInfo.setKey(arrayData[4]);
            codeInfo.setInvitationCode(arrayData[5].trim());
            user = new User("","",serverInfo);
            String nickName = arrayData.length > 6 ? arrayData[6].trim() : null;
            user.setNickName(nickName);
            String inviter = arrayData.length > 7 ? arrayData[7].trim() : null;
            codeInfo.setInviter(inviter);
            codeInfo.addUser(user);
        } else if (codeInfo.getAction() == 2) {
            // SXT/actionNum/fileNum/服务器信息/serverKey/用户名/主账号标识
            temp = arrayData[3].trim();
            String[] serverInfos = temp.split("@");
            serverInfo = new ServerInfo(serverInfos[0].trim(),
                    parseInt(serverInfos[1].trim()),
                    parseInt(serverInfos[2].trim()),
                    parseInt(serverInfos[3].trim()));
            serverInfo.setKey(arrayData[4].trim());
            String uname = arrayData[5].trim();
            // The main-account flag must be numeric; "1" sets 1 on the user.
            int isMainServer = parseInt(arrayData[6].trim());
            user = new User(uname, "", serverInfo);
            user.setIsMainServer(isMainServer);
            codeInfo.addUser(user);
        } else if (codeInfo.getAction() == 3) {
            codeInfo.setPrivateKey(arrayData[3].trim());
            // Field 3 is the private key. The encrypted tail may itself contain "/", so it is cut
            // from the raw code after the fourth slash instead of taken from arrayData. With
            // "SXT/3/0/k/abc" the loop stops at index 9 and the tail is "abc". With only three
            // slashes the index reaches the end and substring throws, giving the unable result.
            int iCountSlash = 0, iEdnIndex = 0;
            for (; iEdnIndex < code.length(); iEdnIndex++) {
                if ('/' == code.charAt(iEdnIndex))
                    iCountSlash++;
                if (iCountSlash == 4)
                    break;
            }
            String text = code.substring(iEdnIndex + 1);//得到最后的加密数据串
            String decode = decryptWithPrefix(text, arrayData[3].trim());
            String[] temps = decode.split("/");//加密了的数据 服务器信息/im key/用户名/昵称/主账号标识
            user = null;
            String nickName = null;
            // Decrypted fields come in groups of five: server, IM key, user name, nickname, main
            // flag. A user is added only at the fifth field, so 10 fields give two users and a
            // trailing partial group is ignored. A null decrypt result throws here and yields the
            // unable result.
            for (int i = 0; i < temps.length; i++) {
                if ((i % 5) == 0) {
                    String[] serverInfos = temps[i].split("@");//服务器信息
                    serverInfo = tempServer = new ServerInfo(serverInfos[0],
                            parseInt(serverInfos[1].trim()),
                            parseInt(serverInfos[2].trim()),
                            parseInt(serverInfos[3].trim()));
                } else if ((i % 5) == 1)//im key
                    tempServer.setKey(temps[i]);
                else if ((i % 5) == 2)//用户名
                    temp = temps[i];
                else if ((i % 5) == 3)//昵称
                    nickName = temps[i];
                else {//主账号标识
                    int isMainServer = parseInt(temps[i]);
                    user = new User(temp, nickName, tempServer);
                    user.setIsMainServer(isMainServer);
                    codeInfo.addUser(user);
                }
            }
        } else if (codeInfo.getAction() == 4) {
            // SXT/actionNum/fileNum/服务器信息/serverKey/邀请码
            temp = arrayData[3].trim();
            String[] serverInfos = temp.split("@");
            serverInfo = new ServerInfo(serverInfos[0].trim(),
                    parseInt(serverInfos[1].trim()),
                    parseInt(serverInfos[2].trim()),
                    parseInt(serverInfos[3].trim()));
            serverInfo.setKey(arrayData[4].trim());
            codeInfo.setInvitationCode(arrayData[5].trim());
            user = new User("", "", serverInfo);
            // Action 4 marks its user as main server; action 5 below does not set the flag.
            user.setIsMainServer(true);
            codeInfo.addUser(user);
        } else if (codeInfo.getAction() == 5) {
            // SXT/actionNum/fileNum/服务器信息/serverKey/邀请人
            temp = arrayData[3].trim();
            String[] serverInfos = temp.split("@");
            serverInfo = new ServerInfo(serverInfos[0].trim(),
                    parseInt(serverInfos[1].trim()),
                    parseInt(serverInfos[2].trim()),
                    parseInt(serverInfos[3].trim()));
            serverInfo.setKey(arrayData[4].trim());
            codeInfo.setInviter(arrayData[5].trim());
            user = new User("", "", serverInfo);
            codeInfo.addUser(user);
        }

    }


    /**
     * Computed from ClientIdentity.getTypeCode on the first call and reused afterwards.
     */
    private static String getPrefixKey() {
		if (prefixKey == null) {
			prefixKey = ClientIdentity.getTypeCode();
		}
		return prefixKey;
	}

	public static int getServerVersion() {
		return AppConfigHolder.getInstance().getConfig().getServerVersion();
	}

	private static String getSecretKey() {
		if (secretKey == null) {
			secretKey = ClientIdentity.getServerHost();
		}
		return secretKey;
	}

	/**
	 * 解析二维码内容，不能解码时返回UNABLE类型的CodeInfo
	 */
    public static CodeInfo parseQrCode(String code) throws CodeParseException {
        // Empty or null input returns the unable instance before any config is read.
        if (TextUtils.isEmpty(code)) {
            return CodeInfo.getUnableInstance();
        }
        String splitedHost = null;
        boolean allowEncrypted = FeatureChecker.getInstance().supports(Feature.FeatureType.QR_CODE_ENCRYPT);

        String host = AppConfigHolder.getInstance().getConfig().getExtraPath();
        // A code under the download URL, any code when no extra path is configured, or a code
        // starting with that path has everything up to and including the first "?" moved into
        // splitedHost. "prefix?SXT/1/0/x" leaves "SXT/1/0/x". With no "?", indexOf gives -1, so
        // splitedHost is empty and code is unchanged.
        if (code.startsWith(HostOverride.apply("http://app-host.example/download")) ||
                TextUtils.isEmpty(host) ||
                (!TextUtils.isEmpty(host) && code.startsWith(host))) {
            int iFirst = code.indexOf("?") + 1;
            splitedHost = code.substring(0, iFirst);
            code = code.substring(iFirst);
        } else if (allowEncrypted && FeatureFlags.isDebugMode()) {
            return CodeInfo.getUnableInstance();
        }

        // Text without the marker is decrypted with the secret key only when QR_CODE_ENCRYPT is
        // supported. In that mode a plain SXT code is refused unless the build is in release mode.
        if (!code.startsWith("SXT")) {
            //不以SXT开头时，仅在允许加密码时尝试解码
            if (!allowEncrypted) {
                return CodeInfo.getUnableInstance();
            } else {
                code = decryptWithSecret(code);
            }
        } else if (allowEncrypted && !FeatureFlags.isReleaseMode()) {
            return CodeInfo.getUnableInstance();
        }

        // Re-checks the marker because decryption may return null or text without it.
        if (code == null || (code != null && !code.startsWith("SXT"))) {
            return CodeInfo.getUnableInstance();
        }
        //分离数据的字符串
        String[] arrayData = code.split("\\/");

        // At least the marker, action, file number and one data field are needed.
        if (arrayData.length < 4) {
            Logger2.error(LOG_TAG, "解码时，数组长度未达到最小码的长度");
            return CodeInfo.getUnableInstance();
        }
        // These two parses sit outside the try, so a non-numeric action or file number propagates
        // as CodeParseException instead of returning the unable instance.
        int actionNum = parseInt(arrayData[1].trim());
        int fileNum = parseInt(arrayData[2].trim());
        CodeInfo codeInfo = new CodeInfo(splitedHost, "SXT", actionNum, fileNum);
        try {
            fillCodeInfo(code, arrayData, codeInfo);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "解析二维码信息错误");
            e.printStackTrace();
            return CodeInfo.getUnableInstance();
        }
        return codeInfo;
    }

}
