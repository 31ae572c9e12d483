/*
 * Builds the runtime configuration and installs it through QuarkusConfigFactory. It then fills one
 * object per config root by walking its fields with reflection. Each field's key is built from the
 * root's prefix and the field's @ConfigItem name. Nested groups recurse with a longer prefix. Leaf
 * values are converted with a converter chosen from the field's generic type. Values that are
 * neither set nor defaulted leave the field's initial value. A conversion failure stops the read
 * with a ConfigurationException carrying that key.
 */
package io.quarkus.runtime.generated;

import io.quarkus.mongodb.runtime.MongodbConfig;
import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.annotations.ConfigGroup;
import io.quarkus.runtime.annotations.ConfigItem;
import io.quarkus.runtime.annotations.ConfigRoot;
import io.quarkus.runtime.annotations.ConvertWith;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.ConfigurationException;
import io.quarkus.runtime.configuration.HyphenateEnumConverter;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.console.ConsoleRuntimeConfig;
import io.quarkus.runtime.logging.LogBuildTimeConfig;
import io.quarkus.runtime.logging.LogConfig;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.runtime.util.StringUtil;
import io.quarkus.smallrye.openapi.runtime.OpenApiRuntimeConfig;
import io.quarkus.swaggerui.runtime.SwaggerUiRuntimeConfig;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.smallrye.config.Converters;
import io.smallrye.config.SmallRyeConfig;
import org.eclipse.microprofile.config.spi.Converter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

/**
 * The runtime configuration: one object for each config root that the startup tasks and the start
 * read, filled from the configuration that ConfigProvider.getConfig() returns.
 */
public class Config {

    /**
     * Every static root is null until readConfig runs. ApplicationImpl calls it first thing in
     * doStart.
     */
    public static MongodbConfig MongodbConfig;
    public static OidcConfig OidcConfig;
    public static HttpConfiguration HttpConfiguration;
    public static OpenApiRuntimeConfig OpenApiRuntimeConfig;
    public static SwaggerUiRuntimeConfig SwaggerUiRuntimeConfig;
    public static HttpBuildTimeConfig HttpBuildTimeConfig;
    public static ThreadPoolConfig ThreadPoolConfig;
    public static VertxConfiguration VertxConfiguration;
    public static ShutdownConfig ShutdownConfig;
    public static LogConfig LogConfig;
    public static LogBuildTimeConfig LogBuildTimeConfig;
    public static ConsoleRuntimeConfig ConsoleRuntimeConfig;

    // Builds the runtime configuration, installs it, then fills every root. A value that does not
    // convert stops here with a ConfigurationException that names its key.
    public static void readConfig() {
        SmallRyeConfig config = ConfigUtils.configBuilder(true, LaunchMode.NORMAL).build();
        // The configuration is installed before the roots are read, so ConfigProvider.getConfig()
        // elsewhere sees the same object.
        QuarkusConfigFactory.setConfig(config);
        MongodbConfig = root(config, new MongodbConfig());
        OidcConfig = root(config, new OidcConfig());
        HttpConfiguration = root(config, new HttpConfiguration());
        OpenApiRuntimeConfig = root(config, new OpenApiRuntimeConfig());
        SwaggerUiRuntimeConfig = root(config, new SwaggerUiRuntimeConfig());
        HttpBuildTimeConfig = root(config, new HttpBuildTimeConfig());
        ThreadPoolConfig = root(config, new ThreadPoolConfig());
        VertxConfiguration = root(config, new VertxConfiguration());
        ShutdownConfig = root(config, new ShutdownConfig());
        LogConfig = root(config, new LogConfig());
        LogBuildTimeConfig = root(config, new LogBuildTimeConfig());
        ConsoleRuntimeConfig = root(config, new ConsoleRuntimeConfig());
    }

    // The root's name is given by @ConfigRoot, or else is its class name, hyphenated, less the suffix.
    private static <T> T root(SmallRyeConfig config, T root) {
        String name = root.getClass().getAnnotation(ConfigRoot.class).name();
        if (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME)) {
            // Only a trailing suffix is removed, with RuntimeConfig tried before Config. For
            // example, HttpConfiguration becomes Http, then http, giving the prefix quarkus.http,
            // the one the tests set quarkus.http.port under.
            name = StringUtil.hyphenate(root.getClass().getSimpleName().replaceFirst("(RuntimeConfig|Configuration|Config)$", ""));
        }
        try {
            group(config, "quarkus." + name, root);
        } catch (ReflectiveOperationException e) {
            // A missing no-argument constructor or an inaccessible field is reported as an
            // IllegalStateException wrapping the reflective error. A bad value is not reported
            // this way.
            throw new IllegalStateException(e);
        }
        return root;
    }

    private static void group(SmallRyeConfig config, String prefix, Object group) throws ReflectiveOperationException {
        // Fields are walked from the class up through every superclass below Object, so inherited
        // items are filled too.
        for (Class<?> type = group.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // A group needs no @ConfigItem. PARENT keeps the prefix: the item or group stands at
                // the parent's own key.
                ConfigItem item = field.getAnnotation(ConfigItem.class);
                String name = item == null ? ConfigItem.HYPHENATED_ELEMENT_NAME : item.name();
                // For example, the field port with no explicit name, under prefix quarkus.http,
                // gets key quarkus.http.port. ELEMENT_NAME keeps the field name unhyphenated, and
                // any other name is used literally.
                String key = name.equals(ConfigItem.PARENT) ? prefix
                        : prefix + "." + (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME) ? StringUtil.hyphenate(field.getName())
                                : name.equals(ConfigItem.ELEMENT_NAME) ? field.getName() : name);
                field.setAccessible(true);
                if (field.getType().isAnnotationPresent(ConfigGroup.class)) {
                    // The group's no-argument constructor may be private, so it is made
                    // accessible. The group is filled recursively before it is assigned to the
                    // field.
                    Constructor<?> constructor = field.getType().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object value = constructor.newInstance();
                    group(config, key, value);
                    field.set(group, value);
                } else if (field.getType() == Map.class) {
                    field.set(group, new HashMap<>());
                } else {
                    // A field with no @ConfigItem counts as having no default.
                    Object value = value(config, key, item == null ? ConfigItem.NO_DEFAULT : item.defaultValue(), converter(config, field.getGenericType(), field.getAnnotation(ConvertWith.class)));
                    // A null result means neither a value nor a default was found, so the field's
                    // own initializer stays in place.
                    if (value != null) {
                        field.set(group, value);
                    }
                }
            }
        }
    }

    private static Object value(SmallRyeConfig config, String key, String defaultValue, Converter<?> converter) {
        String value = config.getConfigValue(key).getValue();
        // A configured value always wins. The default is used only when the key has no value and
        // the default is not NO_DEFAULT.
        if (value == null && !defaultValue.equals(ConfigItem.NO_DEFAULT)) {
            value = defaultValue;
        }
        try {
            return config.convertValue(key, value, converter);
        } catch (NoSuchElementException missing) {
            // Neither given nor defaulted: the field keeps its initial value.
            return null;
        } catch (IllegalArgumentException e) {
            // The converter's message is kept and the single key is attached. For example,
            // quarkus.http.port=abc leads to a ConfigurationException whose keys contain
            // quarkus.http.port, as ApplicationImplTest checks.
            throw new ConfigurationException(e.getMessage(), Set.of(key));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Converter<?> converter(SmallRyeConfig config, Type type, ConvertWith with) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // For a parameterized type only the first type argument is used, which is the element of
        // Optional, List or Set.
        Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
        // Wrappers nest. For example, Optional<List<String>> becomes an optional converter around
        // a collection converter around the String converter. Any @ConvertWith applies to the
        // innermost element.
        if (raw == Optional.class) {
            return Converters.newOptionalConverter(converter(config, element, with));
        } else if (raw == List.class) {
            return Converters.newCollectionConverter(converter(config, element, with), ArrayList::new);
        } else if (raw == Set.class) {
            return Converters.newCollectionConverter(converter(config, element, with), HashSet::new);
        } else if (with != null) {
            return with.value().getDeclaredConstructor().newInstance();
        } else if (raw.isEnum()) {
            // An enum without @ConvertWith is read with the hyphenating enum converter, not the
            // configuration's own converter for that type.
            return new HyphenateEnumConverter(raw);
        }
        // Any other type needs a converter registered in the configuration. requireConverter is
        // the call that insists on one.
        return config.requireConverter(raw);
    }
}
