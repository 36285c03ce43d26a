// Stand-in for Minecraft's EntityTypes: the vanilla entities the stand-in game uses (Minecraft is not available here).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;

/**
 * Registers these types under the default namespace with Minecraft's sizes, eye heights and
 * tracking ranges, but without fire immunity, update intervals or other builder settings, so
 * wither skeletons and zombified piglins are not fire-immune here as they are in Minecraft.
 */
public final class EntityTypes {
    public static final EntityType<Zombie> ZOMBIE = register("zombie", humanoid(Zombie::new, 1.95F, 1.74F));
    public static final EntityType<Husk> HUSK = register("husk", humanoid(Husk::new, 1.95F, 1.74F));
    public static final EntityType<Drowned> DROWNED = register("drowned", humanoid(Drowned::new, 1.95F, 1.74F));
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", humanoid(ZombieVillager::new, 1.95F, 1.74F));
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", humanoid(ZombifiedPiglin::new, 1.95F, 1.79F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", humanoid(Skeleton::new, 1.99F, 1.74F));
    public static final EntityType<Stray> STRAY = register("stray", humanoid(Stray::new, 1.99F, 1.74F));
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton",
            EntityType.Builder.of(WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F).eyeHeight(2.1F).clientTrackingRange(8));
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(32));
    public static final EntityType<Cow> COW = register("cow", animal(Cow::new, 0.9F, 1.4F, 1.3F));
    public static final EntityType<Pig> PIG = register("pig", animal(Pig::new, 0.9F, 0.9F, 0.765F));
    public static final EntityType<Sheep> SHEEP = register("sheep", animal(Sheep::new, 0.9F, 1.3F, 1.235F));
    public static final EntityType<Chicken> CHICKEN = register("chicken", animal(Chicken::new, 0.4F, 0.7F, 0.644F));
    public static final EntityType<Arrow> ARROW = register("arrow",
            EntityType.Builder.of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).eyeHeight(0.13F).clientTrackingRange(4));

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType.Builder<T> humanoid(EntityType.EntityFactory<T> factory, float height, float eyeHeight) {
        return EntityType.Builder.of(factory, MobCategory.MONSTER).sized(0.6F, height).eyeHeight(eyeHeight).clientTrackingRange(8);
    }

    private static <T extends Entity> EntityType.Builder<T> animal(EntityType.EntityFactory<T> factory, float width, float height, float eyeHeight) {
        return EntityType.Builder.of(factory, MobCategory.CREATURE).sized(width, height).eyeHeight(eyeHeight).clientTrackingRange(10);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }
}
