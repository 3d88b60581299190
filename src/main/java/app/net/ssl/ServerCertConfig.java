/*
 * Bundles the four CertConfig lookups for one host into a holder that has getters only and can be
 * obtained only through forHost. forHost returns null unless every lookup produced a value.
 */
package app.net.ssl;

import android.text.TextUtils;

/**
 * annotate: Server证书相关资源获取
 */
public class ServerCertConfig {

    private String certPem;//公钥
    private String alias;//生成证书的别名
    private int resId;//PKCS12资源id
    private String password;//证书密码

    private ServerCertConfig(int resId, String alias, String certPem, String password) {
        this.resId = resId;
        this.alias = alias;
        this.certPem = certPem;
        this.password = password;
    }

    public static ServerCertConfig forHost(String host) {
        String certPem = CertConfig.getCertificatePem(host);
        String alias = CertConfig.getAlias(host);
        String password = CertConfig.getPassword(host);
        int resId = CertConfig.getRawResId(host);
        // TextUtils.isEmpty rejects both null and empty strings. Any single missing piece makes
        // the whole host unusable, so callers need only one null check on the result.
        if (TextUtils.isEmpty(certPem) || TextUtils.isEmpty(alias) || TextUtils.isEmpty(password) || resId == 0)
            return null;
        return new ServerCertConfig(resId, alias, certPem, password);
    }

    /**
     * 获得证书公钥
     */
    public String getCertPem() {
        return certPem;
    }

    /**
     * 获得证书别名
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 获得证书资源Id
     */
    public int getResId() {
        return resId;
    }

    /**
     * 获得证书密码
     */
    public String getPassword() {
        return password;
    }
}
