/*
 * Holds three Base64-encoded RSA public key strings as shared constants for the passport
 * encryption code; the class has no methods and no state beyond these fixed values.
 */
package com.meituan.passport.encryption;

/**
 * The fields are static final String literals, so they are compile-time constants; callers pick a
 * key by its numbered name, and nothing here says which caller uses which key.
 */
public class EncryptionConstant {

    // RSA公钥
    public static final String publicKey1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRD8YahHualjGxPMzeIWnAqVGMIrWrrkr5L7gw+5XT55iIuYXZYLaUFMTOD9iSyfKlL9mvD3ReUX6Lieph3ajJAPPGEuSHwoj5PN1UiQXK3wzAPKcpwrrA2V4Agu1/RZsyIuzboXgcPexyUYxYUTJH48DeYBGJe2GrYtsmzuIu6QIDAQAB";

    // RSA公钥
    public static final String publicKey2 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkQxIt/PBYfLjEKEzLp1plYg7cnuWMvdRQNX4uHSi9OPBVxyJVf2M6XaHEcbUVmTwqJqnD2wsp8XSaI+qj0Dc1mZvX+tWFhFUEaUQRlTIx3/zrtnh/VfDnLe4POYo1HXUT1uYuCaYVCd+TqZ2TTojZ6oWy0KN2wINfE9OfcLjMv1XldhYM+7CfvxHYyZQkavV3UVZTIY2nUYqlRpKmvcKwKFgKM87zonFswZII+R1KZOIk6SN8XRubW9V/1WEc/5zUikWXKXUFLHj3rxTXHnm43+DqdMwtklVGdsG4rQgWptVDl41bXGKGo5eC0Ob41MLgk5N9GTH6Be+fHS+LNi+5wIDAQAB";

    // RSA公钥
    public static final String publicKey3 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtABocAwAJuxcPN8tsrXwHA0kQrFezWwFwQDi6F1QYHVib4NBnQNuq712x0lxHrAbYc85tR8881W3y8DqcbpkGn82AYVXVi4eijFcJCnBO4tZRaPEtKFq6n4aXx0rOEumYsFUPXkSf5foS5zJl7RxZkRCadp1WkJfg51ZkiNoJ4Aav8pSUg+lrmf69nApsZXW3UCgOL1R0Lo2rh3w67QLJ+Z0KGH/H2tOJioBEMTON55VyePfXnk81zFhnNOnHXCMJl5VmhvJYf/Xp1GgxZJPCD4owgExia0dApzauqyFaJcQulBIvftJ+mAsU04sycfTrpjD0gSgXA2Iu1oKWRxHAQIDAQAB";
}
