/* Stand-in for Create's AllCTTypes: the connected-texture layouts callers use. */
package com.simibubi.create.foundation.block.connected;

public enum AllCTTypes implements CTType {
    OMNIDIRECTIONAL, VERTICAL
}
