package com.ixdetec.bqmmplugin.rc.sop.api.a;

import com.ixdetec.bqmmplugin.rc.sop.api.models.b;

/**
 * Receives the outcome of a request made through e.
 */
public interface d {

    void a(b httpResult);

    void a(Throwable exception);
}
