// Stand-in for SpongePowered Mixin's weaving, applied by a java agent as Fabric Loader would (Mixin is not available here).
package org.spongepowered.tools.agent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    /**
     * Static, abstract, native, bridge and synthetic methods are never woven, unlike Mixin, which
     * can also inject into static methods.
     */
    private static final int SKIPPED = Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE | Opcodes.ACC_BRIDGE
            | Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC;

    // One @Inject handler applied to one target method selector (desc is null for a bare name).
    record Injection(String mixin, String handler, String handlerDesc, String name, String desc, boolean atReturn) {
    }

    private final Map<String, List<Injection>> byTarget = new HashMap<>();
    private final Map<String, List<String>> handlersByMixin = new HashMap<>();

    public static void premain(String args, Instrumentation inst) throws IOException {
        MixinAgent agent = new MixinAgent();
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod;
            try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(r).getAsJsonObject();
            }
            if (!mod.has("mixins")) {
                continue;
            }
            // The stand-in runs an integrated client, so every environment applies.
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                agent.readConfig(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        inst.addTransformer(agent);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("Mixin resource not found: " + name);
            }
            return in.readAllBytes();
        }
    }

    private void readConfig(String config) throws IOException {
        JsonObject json = JsonParser.parseString(new String(resource(config), StandardCharsets.UTF_8)).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        // All three lists are woven on every side, unlike Mixin, which applies client and server
        // entries only in the matching environment.
        for (String side : new String[] {"mixins", "client", "server"}) {
            JsonArray names = json.getAsJsonArray(side);
            if (names != null) {
                for (JsonElement n : names) {
                    readMixin((pkg + "." + n.getAsString()).replace('.', '/'));
                }
            }
        }
    }

    private void readMixin(String mixin) throws IOException {
        ClassNode cn = new ClassNode();
        new ClassReader(resource(mixin + ".class")).accept(cn, ClassReader.SKIP_CODE);
        List<Type> targets = List.of();
        AnnotationNode mixinAnn = find(cn.invisibleAnnotations, MIXIN);
        if (mixinAnn != null) {
            // Only the class-literal value of @Mixin is read, so targets named by string through
            // Mixin's targets attribute are not supported here.
            targets = value(mixinAnn, "value");
        }
        List<String> handlers = handlersByMixin.computeIfAbsent(mixin, k -> new ArrayList<>());
        for (MethodNode m : cn.methods) {
            AnnotationNode inject = find(m.invisibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            handlers.add(m.name + m.desc);
            List<AnnotationNode> at = value(inject, "at");
            // Only the first @At is read and anything but RETURN acts as HEAD, unlike Mixin, which
            // has further injection points such as INVOKE.
            boolean atReturn = "RETURN".equals(value(at.get(0), "value"));
            for (String spec : MixinAgent.<List<String>>value(inject, "method")) {
                int paren = spec.indexOf('(');
                String name = paren < 0 ? spec : spec.substring(0, paren);
                String desc = paren < 0 ? null : spec.substring(paren);
                for (Type target : targets) {
                    byTarget.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>())
                            .add(new Injection(mixin, m.name, m.desc, name, desc, atReturn));
                }
            }
        }
    }

    private static AnnotationNode find(List<AnnotationNode> anns, String desc) {
        if (anns != null) {
            for (AnnotationNode a : anns) {
                if (a.desc.equals(desc)) {
                    return a;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode a, String key) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(key)) {
                return (T) a.values.get(i + 1);
            }
        }
        throw new IllegalStateException("Missing " + key + " in " + a.desc);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        List<Injection> injections = byTarget.get(className);
        List<String> handlers = handlersByMixin.get(className);
        if (injections == null && handlers == null) {
            return null;
        }
        try {
            ClassNode cn = new ClassNode();
            new ClassReader(bytes).accept(cn, 0);
            if (injections != null) {
                weaveTarget(cn, injections);
            }
            if (handlers != null) {
                exposeHandlers(cn, handlers);
            }
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.err.println("[MixinAgent] Failed to transform " + className);
            t.printStackTrace();
            return null;
        }
    }

    private static void weaveTarget(ClassNode cn, List<Injection> injections) {
        for (Injection inj : injections) {
            boolean matched = false;
            for (MethodNode m : cn.methods) {
                // A RETURN injection matches only void methods, while Mixin also injects at
                // returns of non-void methods through CallbackInfoReturnable.
                if ((m.access & SKIPPED) != 0 || m.name.startsWith("<") || !m.name.equals(inj.name())
                        || (inj.desc() != null && !inj.desc().equals(m.desc))
                        || (inj.atReturn() && Type.getReturnType(m.desc) != Type.VOID_TYPE)) {
                    continue;
                }
                matched = true;
                if (!inj.atReturn()) {
                    m.instructions.insert(call(inj, m));
                    continue;
                }
                for (AbstractInsnNode insn : m.instructions.toArray()) {
                    if (insn.getOpcode() == Opcodes.RETURN) {
                        m.instructions.insertBefore(insn, call(inj, m));
                    }
                }
            }
            if (!matched) {
                System.err.println("[MixinAgent] No target method in " + cn.name + " for " + inj);
            }
        }
    }

    private static InsnList call(Injection inj, MethodNode target) {
        Type[] handlerArgs = Type.getArgumentTypes(inj.handlerDesc());
        Type[] args = Type.getArgumentTypes(target.desc);
        // Any leading run of the target's arguments is accepted, whereas Mixin wants a handler to
        // take all of them or none.
        if (handlerArgs.length - 1 > args.length) {
            throw new IllegalStateException(inj + " takes more arguments than " + target.name + target.desc);
        }
        InsnList list = new InsnList();
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        int slot = 1;
        for (int i = 0; i < handlerArgs.length - 1; i++) {
            list.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slot));
            slot += args[i].getSize();
        }
        list.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
        list.add(new InsnNode(Opcodes.DUP));
        list.add(new LdcInsnNode(target.name));
        // The CallbackInfo is not cancellable and is never read after the call, so a handler
        // cannot cancel its target as it can in Mixin.
        list.add(new InsnNode(Opcodes.ICONST_0));
        list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "(Ljava/lang/String;Z)V", false));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, inj.mixin(), inj.handler(),
                "(Ljava/lang/Object;" + inj.handlerDesc().substring(1), false));
        return list;
    }

    // Handlers become static with the old `this` as a leading Object parameter.
    private static void exposeHandlers(ClassNode cn, List<String> handlers) {
        for (MethodNode m : cn.methods) {
            if (!handlers.contains(m.name + m.desc)) {
                continue;
            }
            // Mixin merges handlers into the target class; here they stay on the mixin class and
            // are called statically.
            m.access = (m.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
            m.desc = "(Ljava/lang/Object;" + m.desc.substring(1);
            // Drop per-parameter metadata that no longer lines up with the new descriptor.
            m.signature = null;
            m.parameters = null;
            m.visibleParameterAnnotations = null;
            m.invisibleParameterAnnotations = null;
            m.visibleAnnotableParameterCount = 0;
            m.invisibleAnnotableParameterCount = 0;
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof FrameNode frame && frame.local != null) {
                    frame.local.replaceAll(l -> cn.name.equals(l) ? "java/lang/Object" : l);
                }
            }
        }
    }
}
