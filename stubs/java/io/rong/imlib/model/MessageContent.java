// Stand-in for the IM SDK and its cloud (called members only, own code): the body of a message.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
}
