/*
 * Subclasses supply createRequest and getDelegate, and forward hands a request to the delegate's
 * b. isDirect and isWrapped test the runtime subclass. isCompatible ignores its argument and
 * answers as isWrapped, and the three hooks do nothing unless overridden.
 */
package core.dispatch;

import J7.b_2;
import J7.g_2;
import J7.l_2;
import J7.q_2;

import N7.w_2;

public abstract class TaskHandler {

    public abstract J7.a_2 createRequest(g_2 context);

    public abstract N7.a_2 getDelegate();

    public void forward(w_2 request) {
        getDelegate().b(request);
    }

    public boolean isDirect() {
        return this instanceof q_2;
    }

    public boolean isWrapped() {
        return this instanceof b_2;
    }

    public boolean isCompatible(N7.a_2 other) {
        return this instanceof b_2;
    }

    public void onEvent(l_2 event) {
    }

    public void attachTo(O7.a_2 parent) {
    }

    public void reset() {
    }
}
