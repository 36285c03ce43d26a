// Stand-in for SpongePowered Mixin's @Mixin (Mixin is not available here).
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    /**
     * Required here; the library gives value an empty default.
     */
    Class<?>[] value();
}
