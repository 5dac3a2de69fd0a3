/* Stand-in for DataFixerUpper's DataFixer: nothing is upgraded here, the server only passes one around. */
package com.mojang.datafixers;

public interface DataFixer {
}
