/*
 * A checked exception that carries no message and no cause.
 */
package com.brasario.mobile.Client;

public class UnauthorizedServiceCallException extends Exception {

    public UnauthorizedServiceCallException() {

    }
}
