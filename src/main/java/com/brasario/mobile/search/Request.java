/*
 * Common contract for server requests that report their outcome through a Logger.
 */
package com.brasario.mobile.search;

import com.brasario.mobile.text.Logger;

public interface Request {
    void fetch(Logger logger);
}
