package com.ixdetec.bqmmplugin.rc.sop.api.a;

import com.ixdetec.bqmmplugin.rc.sop.api.models.a;

/**
 * Receives a parsed answer, or why there is none.
 */
public interface q<T> {

    void a(a<T> result);

    void a(Throwable exception);
}
