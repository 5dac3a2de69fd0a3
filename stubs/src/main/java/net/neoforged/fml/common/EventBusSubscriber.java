/*
 * Stand-in for FML's @EventBusSubscriber: the stand-in loader registers each static @SubscribeEvent
 * method of such a class, on the mod bus when its event is an IModBusEvent and on NeoForge.EVENT_BUS
 * otherwise, if the current physical side is listed in value.
 */
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The physical sides on which the subscriber is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    /** The mod the subscriber belongs to; empty means the mod whose files hold the class. */
    String modid() default "";
}
