/* Stand-in for Create's CTType: a connected-texture layout. */
package com.simibubi.create.foundation.block.connected;

public interface CTType {
}
