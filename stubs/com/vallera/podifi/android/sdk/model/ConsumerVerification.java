// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a verification of the consumer's e-mail address or phone: the request for a code, or its completion with the code.
package com.vallera.podifi.android.sdk.model;

public class ConsumerVerification {
    private final HeroImage.HeroVerificationMethod method;
    private final String code;

    private ConsumerVerification(HeroImage.HeroVerificationMethod method, String code) {
        this.method = method;
        this.code = code;
    }

    /** Sends a code to the logged-in consumer's e-mail address. */
    public static ConsumerVerification email() {
        return new ConsumerVerification(HeroImage.HeroVerificationMethod.EMAIL, null);
    }

    /** Sends a code to the logged-in consumer's phone. */
    public static ConsumerVerification sms() {
        return new ConsumerVerification(HeroImage.HeroVerificationMethod.SMS, null);
    }

    /** Completes a verification with the code that was sent. */
    public static ConsumerVerification complete(String code) {
        return new ConsumerVerification(HeroImage.HeroVerificationMethod.NONE, code);
    }

    public HeroImage.HeroVerificationMethod getMethod() {
        return method;
    }

    public String getCode() {
        return code;
    }
}
