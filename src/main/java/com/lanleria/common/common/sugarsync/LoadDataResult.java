package com.lanleria.common.common.sugarsync;

/**
 * Success means not cancelled and neither Error nor ErrorMessage set.
 */
public class LoadDataResult {
    public boolean IsCancelled;
    public Exception Error;
    public String ErrorMessage;
}
