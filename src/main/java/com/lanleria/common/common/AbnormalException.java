/*
 * A checked exception with the four standard constructors, each passing its message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.lanleria.common.common;

public class AbnormalException extends Exception {
    private static final long serialVersionUID = 1L;

    public AbnormalException() {
        super();
    }

    public AbnormalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AbnormalException(String detailMessage) {
        super(detailMessage);
    }

    public AbnormalException(Throwable throwable) {
        super(throwable);
    }

}
