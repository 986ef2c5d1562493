// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): what every answer of the server carries besides its type.
package com.vallera.podifi.android.sdk.message;

public class BaseMessage {
    public enum TypeExtension {
        /** The server could not be reached over a secure connection. */
        FAILED_SSL
    }

    /** The server's own text for a failure, or null. */
    public String errorMessage;

    public TypeExtension typeExtension;

    public String getErrorMessage() {
        return errorMessage;
    }
}
