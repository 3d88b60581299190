/*
 * Maps a server host name to the four pieces of TLS material the client uses for it: a password,
 * an alias, a PEM-encoded X.509 certificate and the id of a raw PKCS12 resource. Every method
 * compares the host against the same seven literal names with exact, case-sensitive equals. Any
 * other name, including null, gets null, or 0 for the resource id. ServerCertConfig.forHost calls
 * all four methods and rejects the host unless each one returns a value. A new host therefore has
 * to be added to all four methods together before it becomes usable.
 */
package app.net.ssl;

import com.ljs.sxt.R;

public class CertConfig {

    //服务器证书密码
    public static String getPassword(String host) {
        // The literal is the receiver of equals, so a null host fails every test and reaches the
        // final return null instead of throwing a NullPointerException.
        if ("node2.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_1>";
        } else if ("node1.example".equals(host)) {
            // The same string is returned for node1.example, im-alpha.example and im-beta.example,
            // so changing it for one of those hosts means splitting this chain into separate
            // branches.
            return "<KEYSTORE_PASSWORD_2>";
        } else if ("im-alpha.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_2>";
        } else if ("im-beta.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_2>";
        } else if ("proxy.example".equals(host)) {
            // proxy.example and relay.example share this value, just as the three hosts above
            // share theirs.
            return "<KEYSTORE_PASSWORD_3>";
        } else if ("relay.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_3>";
        } else if ("im-gamma.example".equals(host)) {
            // im-gamma.example and node2.example are the only hosts whose value is not shared with
            // another host.
            return "<KEYSTORE_PASSWORD_4>";
        }
        // Unmatched or null host: ServerCertConfig.forHost sees this null through
        // TextUtils.isEmpty and returns null for the whole host.
        return null;
    }

    //服务器证书的别名
    public static String getAlias(String host) {
        // The branches follow the same host order as getPassword, and for six of the seven hosts
        // the returned string equals what getPassword returns for that host.
        if ("node2.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_1>";
        } else if ("node1.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_2>";
        } else if ("im-alpha.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_2>";
        } else if ("im-beta.example".equals(host)) {
            // im-beta.example is the exception, because its alias is the host name itself rather
            // than the string getPassword gives it; keep this entry distinct if the two tables are
            // ever combined.
            return "im-beta.example";
        } else if ("proxy.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_3>";
        } else if ("relay.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_3>";
        } else if ("im-gamma.example".equals(host)) {
            return "<KEYSTORE_PASSWORD_4>";
        }
        // Unmatched hosts get null here as well, which is enough on its own to make
        // ServerCertConfig.forHost reject the host.
        return null;
    }

    //服务器证书的公钥
    public static String getCertificatePem(String host) {
        // Each branch returns one complete PEM block (BEGIN line, base64 body, END line) followed
        // by a blank line. SslMaterial turns the string into bytes and passes them to
        // CertificateFactory.generateCertificate.
        if ("node2.example".equals(host)) {
            // This body is wrapped at 76 characters per line while the other hosts use 64. When
            // replacing a certificate, paste the whole block, including the BEGIN and END lines
            // and the newline escapes.
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIIC3zCCAkgCCQDMHfRdgSli0jANBgkqhkiG9w0BAQUFADCBszELMAkGA1UEBhMCQ04xETAPBgNV\n" +
                    "BAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEbMBkGA1UECgwSc3h0MDIuY28tY2xvdWQu\n" +
                    "Y29tMRswGQYDVQQLDBJzeHQwMi5jby1jbG91ZC5jb20xGzAZBgNVBAMMEnN4dDAyLmNvLWNsb3Vk\n" +
                    "LmNvbTEnMCUGCSqGSIb3DQEJARYYYWRtaW5Ac3h0MDIuY28tY2xvdWQuY29tMB4XDTE3MDMwOTA4\n" +
                    "NDE0MloXDTI3MDMwNzA4NDE0MlowgbMxCzAJBgNVBAYTAkNOMREwDwYDVQQIDAhTaGFuZ2hhaTER\n" +
                    "MA8GA1UEBwwIU2hhbmdoYWkxGzAZBgNVBAoMEnN4dDAyLmNvLWNsb3VkLmNvbTEbMBkGA1UECwwS\n" +
                    "c3h0MDIuY28tY2xvdWQuY29tMRswGQYDVQQDDBJzeHQwMi5jby1jbG91ZC5jb20xJzAlBgkqhkiG\n" +
                    "9w0BCQEWGGFkbWluQHN4dDAyLmNvLWNsb3VkLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkC\n" +
                    "gYEAyLNMpCgyv0tFcN6zIF/AZuV+TSTBwEfnG9bw2EpCZbrTYVFAE4ldk9DSIPycefpqx00BkXsP\n" +
                    "3GOUDQslh5h1HkHGcO62aoQrLKDvGVlmq00d50sRp1KN7UhUrbEsHuBhWWg7Q6aVMrcdJWhC6RCa\n" +
                    "YV77H6I/xAZIv44pPO2Dc0cCAwEAATANBgkqhkiG9w0BAQUFAAOBgQBwrQMBR84bfJzUA6DEKJeQ\n" +
                    "a5zmGVBrdOeB3B6vtRxRmt4awm7nWuWjSdhXIA1kwen0EfWOVaGKO7/k78ePcXcwM6KYsDqEnNCa\n" +
                    "nWhxj/ASvcgfCMPb1tNBExgApANupeye2+D8wDubf19YCRtb3ZK8cdG9mTSUSXMs2SPpZVFNSw==\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("node1.example".equals(host)) {
            // The base64 text must be kept exactly as it is. An edited body can stop being valid
            // DER, and generateCertificate then throws a CertificateException inside
            // SslMaterial.createTrustManagers.
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIIC3zCCAkgCCQDsNmbmt8KMxDANBgkqhkiG9w0BAQUFADCBszELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEbMBkGA1UE\n" +
                    "CgwSc3h0MDEuY28tY2xvdWQuY29tMRswGQYDVQQLDBJzeHQwMS5jby1jbG91ZC5j\n" +
                    "b20xGzAZBgNVBAMMEnN4dDAxLmNvLWNsb3VkLmNvbTEnMCUGCSqGSIb3DQEJARYY\n" +
                    "YWRtaW5Ac3h0MDEuY28tY2xvdWQuY29tMB4XDTE3MDYxMzA5MjEzMVoXDTI3MDYx\n" +
                    "MTA5MjEzMVowgbMxCzAJBgNVBAYTAkNOMREwDwYDVQQIDAhTaGFuZ2hhaTERMA8G\n" +
                    "A1UEBwwIU2hhbmdoYWkxGzAZBgNVBAoMEnN4dDAxLmNvLWNsb3VkLmNvbTEbMBkG\n" +
                    "A1UECwwSc3h0MDEuY28tY2xvdWQuY29tMRswGQYDVQQDDBJzeHQwMS5jby1jbG91\n" +
                    "ZC5jb20xJzAlBgkqhkiG9w0BCQEWGGFkbWluQHN4dDAxLmNvLWNsb3VkLmNvbTCB\n" +
                    "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAt9GYBjtWSOhq3jFXXNbLxsDZylq4\n" +
                    "hP5tZZkeb/MQbfUH41OXOeJQr311PjUSoxykLt8AaUpRVLR3D/qKe+/h8DG7/PGX\n" +
                    "F7x8j+OVTsbMBsTK6SrvEDL4Oe7ood8ndV6y/KyZJTO+rHXDS1pIenGB7zV9+pTj\n" +
                    "uUJkFyGUIpT6jkUCAwEAATANBgkqhkiG9w0BAQUFAAOBgQAKXR2RI1RdbEeQK/S1\n" +
                    "DXMWBJMlFGP1YqGJ7pjZmS12Uf75fd/YGo3emiO4+zt3fIUddFQRGpCC4qXgro95\n" +
                    "c8mpdQ+BQ/JLLBv4faYMsFST5nrqSoPTyc+KOAmKF+rXq7HBfwl7q1RRVYjjWBG/\n" +
                    "16bQbHwxO1+f1HzecyvhUjOZ3w==\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("im-alpha.example".equals(host)) {
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIICrzCCAhgCCQD7GAhLJEm2ZTANBgkqhkiG9w0BAQUFADCBmzELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEVMBMGA1UE\n" +
                    "CgwMaW0uamluLWZ1LmNuMRUwEwYDVQQLDAxpbS5qaW4tZnUuY24xFTATBgNVBAMM\n" +
                    "DGltLmppbi1mdS5jbjEhMB8GCSqGSIb3DQEJARYSYWRtaW5AaW0uamluLWZ1LmNu\n" +
                    "MB4XDTE3MDYxNjA5NDgxM1oXDTI3MDYxNDA5NDgxM1owgZsxCzAJBgNVBAYTAkNO\n" +
                    "MREwDwYDVQQIDAhTaGFuZ2hhaTERMA8GA1UEBwwIU2hhbmdoYWkxFTATBgNVBAoM\n" +
                    "DGltLmppbi1mdS5jbjEVMBMGA1UECwwMaW0uamluLWZ1LmNuMRUwEwYDVQQDDAxp\n" +
                    "bS5qaW4tZnUuY24xITAfBgkqhkiG9w0BCQEWEmFkbWluQGltLmppbi1mdS5jbjCB\n" +
                    "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAmm1L0/HgknIqFmCRBoDJzlbDQZEL\n" +
                    "+H5JbRKQYOGCwV3colcyJSpCcal12DwQcF2DQYV3JhCYcxLBQutZ1tGj3ezyzWiC\n" +
                    "blA+lVongYcZIr8+Ki60ivINq/0F3GxHX59rKQa/cK2UnaaLEos96Xu/402Vr9zM\n" +
                    "lEId3VSoSeXtOV0CAwEAATANBgkqhkiG9w0BAQUFAAOBgQB6U8ydsIxpvyfUaHSX\n" +
                    "X+wRG7dF6wFwOFCVHxj0+jQpKuOMaUbS7T6gv8ZPorCIHkmnnhcDLmYUSPpt+IOF\n" +
                    "pSHdUIMd3dr81bDxtZgGDVeRRAQlSoGpBNNQ/eeY7xb+03ZY89PYyXk/XGQiIT1q\n" +
                    "ZYpM3SUtTxQxYqvjWFX96umpBw==\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("im-beta.example".equals(host)) {
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIICxzCCAjACCQD/FsHC0ph4ZTANBgkqhkiG9w0BAQUFADCBpzELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEYMBYGA1UE\n" +
                    "CgwPaW0uc2hydWl3ZWkuY29tMRgwFgYDVQQLDA9pbS5zaHJ1aXdlaS5jb20xGDAW\n" +
                    "BgNVBAMMD2ltLnNocnVpd2VpLmNvbTEkMCIGCSqGSIb3DQEJARYVYWRtaW5AaW0u\n" +
                    "c2hydWl3ZWkuY29tMB4XDTE3MDczMTA0MDgyMloXDTI3MDcyOTA0MDgyMlowgacx\n" +
                    "CzAJBgNVBAYTAkNOMREwDwYDVQQIDAhTaGFuZ2hhaTERMA8GA1UEBwwIU2hhbmdo\n" +
                    "YWkxGDAWBgNVBAoMD2ltLnNocnVpd2VpLmNvbTEYMBYGA1UECwwPaW0uc2hydWl3\n" +
                    "ZWkuY29tMRgwFgYDVQQDDA9pbS5zaHJ1aXdlaS5jb20xJDAiBgkqhkiG9w0BCQEW\n" +
                    "FWFkbWluQGltLnNocnVpd2VpLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkC\n" +
                    "gYEAwokniOLP+7lfKRwdyuKvgwKt1Whs4DMLN8/ZKoACLkwma2XvEMChDY8VFAZf\n" +
                    "rM67mcSIqbDAw+O4TKoyx1xww4/EuIphqFWMDM3ndDEOPweOMSJ5111pe3fS2Ili\n" +
                    "fhfgak4E3WmnKn+RYVhxyt0UMWdOLDCFuPzeyawXvgN+HOUCAwEAATANBgkqhkiG\n" +
                    "9w0BAQUFAAOBgQAx9HgWNebUDRM5e/AaOx20FPfRlWetmHUuLYyrDVmmbe1oLtD3\n" +
                    "s7QRiAzM1V28k4q0p7VK2gWdxOKBSrO95IFF267ccVL9CgQJYj/c2EiENzKRiZNh\n" +
                    "Yd4vGr/SCwLaMI9AOMdI0gLgyHjsEeBVIvdUR8HFCXjTPe2HTbGZ1snxHw==\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("proxy.example".equals(host)) {
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIIChzCCAfACCQC/yFEa0buJxzANBgkqhkiG9w0BAQUFADCBhzELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCHNoYW5naGFpMREwDwYDVQQHDAhzaGFuZ2hhaTERMA8GA1UE\n" +
                    "CgwIc3Vhbnl1YW4xETAPBgNVBAsMCHN1YW55dWFuMREwDwYDVQQDDAhzdWFueXVh\n" +
                    "bjEZMBcGCSqGSIb3DQEJARYKbGpzQHN5LmNvbTAeFw0xODA2MjEwNjQ0NDFaFw0y\n" +
                    "ODA2MTgwNjQ0NDFaMIGHMQswCQYDVQQGEwJDTjERMA8GA1UECAwIc2hhbmdoYWkx\n" +
                    "ETAPBgNVBAcMCHNoYW5naGFpMREwDwYDVQQKDAhzdWFueXVhbjERMA8GA1UECwwI\n" +
                    "c3Vhbnl1YW4xETAPBgNVBAMMCHN1YW55dWFuMRkwFwYJKoZIhvcNAQkBFgpsanNA\n" +
                    "c3kuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIH1Uyjn/VX0CWiWPr\n" +
                    "2F8qD8Rvua+U9oviK+WYhetyhZm4gTKmEJFs57RdCM5ORXwnh24pYGQqJ1OTuU4G\n" +
                    "BoRAe+dVniug8R9Uk/1DF8QuWD4kTf+X8QlIZxh+tPnnkIRwBNa4Odj4VAHmcnPS\n" +
                    "gjtHZsvmCLUHknGydlxwJ/rXjwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAJkh/hJL\n" +
                    "y6Vg6B0XW+TL5ceSlclG+TuVenuY+jcjU/nXtCe0nOKhM/McxU20UhKQENprK/gF\n" +
                    "Zn/3tG3jFtY1yUQr5wEuZS4oRTJqDvdYVJz9FrY8D32ryo0FWNrfbhTGrlju2e7H\n" +
                    "VTurp90VPNJyMpZ+kgebdpXxdcV3MyvPeLxi\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("relay.example".equals(host)) {
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIIC2zCCAkQCCQCNaByf/wdJSzANBgkqhkiG9w0BAQUFADCBsTELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEfMB0GA1UE\n" +
                    "CgwWcHJveHkuc3h0LmNvLWNsb3VkLmNvbTEfMB0GA1UECwwWcHJveHkuc3h0LmNv\n" +
                    "LWNsb3VkLmNvbTEfMB0GA1UEAwwWcHJveHkuc3h0LmNvLWNsb3VkLmNvbTEZMBcG\n" +
                    "CSqGSIb3DQEJARYKbGpzQHFxLmNvbTAeFw0xODExMjgxMDE3MjJaFw0yODExMjUx\n" +
                    "MDE3MjJaMIGxMQswCQYDVQQGEwJDTjERMA8GA1UECAwIU2hhbmdoYWkxETAPBgNV\n" +
                    "BAcMCFNoYW5naGFpMR8wHQYDVQQKDBZwcm94eS5zeHQuY28tY2xvdWQuY29tMR8w\n" +
                    "HQYDVQQLDBZwcm94eS5zeHQuY28tY2xvdWQuY29tMR8wHQYDVQQDDBZwcm94eS5z\n" +
                    "eHQuY28tY2xvdWQuY29tMRkwFwYJKoZIhvcNAQkBFgpsanNAcXEuY29tMIGfMA0G\n" +
                    "CSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMtCD3YvX3y43Si5qSbhaV97PhRwRTsgO3\n" +
                    "aX3CzIY7uHnwhixE+CEmaMTi2KdvSnvGOvO7g8uqYj7tj4kYEPscnP8V+QmWOBW9\n" +
                    "YxfcsPFzKQBWttnowa0S48rkJ21r60uod+7PXxkDdQjd/UaNXlhrKdo+JKUudmmH\n" +
                    "DuClIRligwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAD/AnwoMrjWepBtDXnSDAH+u\n" +
                    "rO9K45I0vXnjc39hdRHwTMvc1+pI1ubVZqCJlC99wPFWw52eRYeGGW9O9xPO0Uc1\n" +
                    "XYJ0x7eAaUCxfSPSjDXSmpXp6SzTXAmiVjBSHSaIPEO7bEGE2lpljrrY9LUcKnPX\n" +
                    "WfkWyuM+yquWBhLNn6Tt\n" +
                    "-----END CERTIFICATE-----\n\n";
        } else if ("im-gamma.example".equals(host)) {
            return "-----BEGIN CERTIFICATE-----\n" +
                    "MIICqzCCAhQCCQDFMnHvOpNwazANBgkqhkiG9w0BAQUFADCBmTELMAkGA1UEBhMC\n" +
                    "Q04xETAPBgNVBAgMCFNoYW5naGFpMREwDwYDVQQHDAhTaGFuZ2hhaTEXMBUGA1UE\n" +
                    "CgwOaW0ueW9uZy1qdS5jb20xFzAVBgNVBAsMDmltLnlvbmctanUuY29tMRcwFQYD\n" +
                    "VQQDDA5pbS55b25nLWp1LmNvbTEZMBcGCSqGSIb3DQEJARYKbGpzQHFxLmNvbTAe\n" +
                    "Fw0xOTA1MzEwODE3MDJaFw0yOTA1MjgwODE3MDJaMIGZMQswCQYDVQQGEwJDTjER\n" +
                    "MA8GA1UECAwIU2hhbmdoYWkxETAPBgNVBAcMCFNoYW5naGFpMRcwFQYDVQQKDA5p\n" +
                    "bS55b25nLWp1LmNvbTEXMBUGA1UECwwOaW0ueW9uZy1qdS5jb20xFzAVBgNVBAMM\n" +
                    "DmltLnlvbmctanUuY29tMRkwFwYJKoZIhvcNAQkBFgpsanNAcXEuY29tMIGfMA0G\n" +
                    "CSqGSIb3DQEBAQUAA4GNADCBiQKBgQCviicKP06ssHFyiSvBtR4zTfgAh5A1bHO6\n" +
                    "phY7aKNWjEBru0MxauA2R4beQclwiIIICfGgr9ZfhSxD+wBore57hohy39AkEXu0\n" +
                    "47Y0hm8568VVy2u42h+T+w3k2561dG+4e5NM7IMqUXlQrMp12NepT4b6G0LoxGHd\n" +
                    "NY9uQMCgAQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAD6qpuZypbj3Jy/Y0DBC+mHn\n" +
                    "vEZMhsw5G9rWOJ4wRVkgRRIGvMX0L7iI83lSK9CH9in2pjICKNPKdsl1F6ubcP1G\n" +
                    "UV/Tvk4dN6A4iuBCfw1tjaut0kE/zID/v8OoQ/w4CblxerSifmH4hcYtblY0vhru\n" +
                    "U7wCHuWJQKRcnM22HtKK\n" +
                    "-----END CERTIFICATE-----\n\n";
        }
        // No certificate for unmatched or null hosts, so ServerCertConfig.forHost returns null for
        // them.
        return null;
    }

    //服务器证书的PKCS12资源
    public static int getRawResId(String host) {
        // Returns the id generated in R for a raw resource holding the client PKCS12 file. Each
        // referenced file must exist among the raw resources, or the R.raw field will not compile.
        if ("node2.example".equals(host)) {
            return R.raw.sxt02_client;
        } else if ("node1.example".equals(host)) {
            return R.raw.sxt01_client;
        } else if ("im-alpha.example".equals(host)) {
            return R.raw.jin_fu;
        } else if ("im-beta.example".equals(host)) {
            return R.raw.shruiwei;
        } else if ("proxy.example".equals(host)) {
            return R.raw.newbox_client;
        } else if ("relay.example".equals(host)) {
            // Unlike the password and alias tables, every host here maps to a different resource.
            return R.raw.bs_client;
        } else if ("im-gamma.example".equals(host)) {
            return R.raw.zhou_client;
        }
        // 0 means no resource, because Android never assigns 0 as a resource id; forHost checks
        // resId == 0 to reject the host.
        return 0;
    }
}
