/*
 * Resolves each printer setting by scanning registry classes by reflection on every call, with no
 * caching. registered() finds the first field whose @Driver lists the model, annotation() reads
 * the setting's annotation from that field or from DEFAULTS, and a builder turns it into the core
 * parameter object. When no field matches, parameter() and printType() pick the
 * PrintDriver_Config_V2 entry instead, reading a null brand as OTHER. The instruction-set lookup
 * ignores @Type, while the four parameter lookups require it to equal the driver type.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.registry.BitmapParams;
import com.sankuai.erp.core.registry.ConnectionParams;
import com.sankuai.erp.core.registry.Driver;
import com.sankuai.erp.core.registry.DriverInstructionSetRegistry;
import com.sankuai.erp.core.registry.FontWidthParams;
import com.sankuai.erp.core.registry.InstructionParams;
import com.sankuai.erp.core.registry.InstructionSet;
import com.sankuai.erp.core.registry.ParameterRegistry;
import com.sankuai.erp.core.registry.Type;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Driver settings for a driver's params by printer model, read from the registries
 * ({@link AndroidParameterRegistry} and {@link AndroidDriverInstructionSetRegistry} before the
 * library's {@link ParameterRegistry} and {@link DriverInstructionSetRegistry}: the first field
 * whose {@link Driver} lists the model, and for parameters whose {@link Type} is the driver type).
 * A model that no registry lists gets the tables of {@link PrintDriver_Config_V2} (keyed by driver
 * type, brand and print type).
 */
public final class PrintDriver_Config {

    /**
     * Order matters: the app's registry is searched first, so its entry for a model wins over the
     * library's.
     */
    private static final Class<?>[] PARAMETER_REGISTRIES = {AndroidParameterRegistry.class, ParameterRegistry.class};

    /**
     * Searched in the same app-first order as the parameter registries.
     */
    private static final Class<?>[] INSTRUCTION_SET_REGISTRIES = {AndroidDriverInstructionSetRegistry.class,
            DriverInstructionSetRegistry.class};

    /**
     * Carries the annotations' defaults, for a registry field that leaves one of them out.
     */
    @BitmapParams
    @ConnectionParams
    @InstructionParams
    @FontWidthParams
    private static final Object DEFAULTS = null;

    private PrintDriver_Config() {
    }

    /**
     * The params' own instruction set; else the model's registered ESC and TSPL sets; else the one
     * configured for their driver type, brand and print type.
     */
    public static DriverInstructionSet getDriverInstructionSet(DriverParams params) {
        // A registered field is tried only when the params carry no set of their own; the search
        // passes no driver type, so @Type is not checked here.
        if (params.getInstructionSet() == null) {
            Field field = registered(INSTRUCTION_SET_REGISTRIES, null, params.getModel());
            if (field != null) {
                // Every @Driver field of these registries is expected to carry @InstructionSet,
                // and its tspl and esc classes must be the TSPL and ESC set types that the casts
                // below name.
                InstructionSet set = field.getAnnotation(InstructionSet.class);
                return new DriverInstructionSet((TsplInstructionSet) create(set.tsplInstruction(), set),
                        (EscInstructionSet) create(set.escInstruction(), set));
            }
        }
        DriverParams source = params;
        // Without a registered field, V2 supplies the set only when the params lack one and have
        // both a type and a brand; otherwise the params' own set, or their smart casts, are used
        // as given.
        if (params.getInstructionSet() == null && params.getDriverType() != null && params.getBrand() != null) {
            source = PrintDriver_Config_V2.getDriverParams(params.getDriverType(), printType(params), params.getBrand());
        }
        return new DriverInstructionSet(source.smartCastTsplInstructionSet(), source.smartCastEscInstructionSet());
    }

    /**
     * Flow control of bitmap jobs.
     */
    public static FlowControlParameter getFlowControlParameter(DriverType driverType, DriverParams params) {
        // Passing the driver type means a field matches only when its @Type equals that type as
        // well as listing the model.
        Field field = registered(PARAMETER_REGISTRIES, driverType, params.getModel());
        if (field == null) {
            return parameter(driverType, params).getBitmapParameter();
        }
        // A matched field without @BitmapParams gets the annotation's defaults through DEFAULTS;
        // the bitmap interval feeds the builder's package interval.
        BitmapParams bitmap = annotation(field, BitmapParams.class);
        return FlowControlParameter.newBuilder()
                                   .buffer(bitmap.buffer())
                                   .transmitPackageInterval(bitmap.transmitBitmapInterval())
                                   .transmitReadTimeout(bitmap.transmitReadTimeout())
                                   .build();
    }

    /**
     * Flow control of all other jobs.
     */
    public static FlowControlParameter getFlowControlParameter2(DriverType driverType, DriverParams params) {
        Field field = registered(PARAMETER_REGISTRIES, driverType, params.getModel());
        if (field == null) {
            return parameter(driverType, params).getFlowControlParameter();
        }
        // Same as the bitmap path, but read from @InstructionParams, whose own package interval is
        // used.
        InstructionParams instruction = annotation(field, InstructionParams.class);
        return FlowControlParameter.newBuilder()
                                   .buffer(instruction.buffer())
                                   .transmitPackageInterval(instruction.transmitPackageInterval())
                                   .transmitReadTimeout(instruction.transmitReadTimeout())
                                   .build();
    }

    public static ConnectionParameter getConnectionParameter(DriverType driverType, DriverParams params) {
        Field field = registered(PARAMETER_REGISTRIES, driverType, params.getModel());
        if (field == null) {
            return parameter(driverType, params).getConnectionParameter();
        }
        // All seven connection values come from one annotation, so a field that sets only some of
        // them gets the annotation's defaults for the rest.
        ConnectionParams connection = annotation(field, ConnectionParams.class);
        return ConnectionParameter.newBuilder()
                                  .connectTimeout(connection.connectTimeout())
                                  .detectorPort(connection.detectorPort())
                                  .monitorInterval(connection.monitorInterval())
                                  .monitorReadTimeout(connection.monitorReadTimeout())
                                  .transmitJobInterval(connection.transmitJobInterval())
                                  .queryFeedBackTimeout(connection.queryFeedBackTimeout())
                                  .queryBitmapFeedBackTimeout(connection.queryBitmapFeedBackTimeout())
                                  .build();
    }

    public static FontWidthParameter getFontWidthParameter(DriverType driverType, DriverParams params) {
        Field field = registered(PARAMETER_REGISTRIES, driverType, params.getModel());
        if (field == null) {
            return parameter(driverType, params).getFontWidthParameter();
        }
        FontWidthParams font = annotation(field, FontWidthParams.class);
        return new FontWidthParameter(font.fontA(), font.fontB(), font.chinese());
    }

    /**
     * The first registry field that lists the model (and, when a type is given, is of that type).
     */
    private static Field registered(Class<?>[] registries, DriverType driverType, DriverModel model) {
        // A null model matches nothing, so callers take their non-registry path.
        if (model == null) {
            return null;
        }
        for (Class<?> registry : registries) {
            // getDeclaredFields returns fields in no set order, so if one registry lists a model
            // on two fields, which one wins is not fixed; across registries the array order
            // decides.
            for (Field field : registry.getDeclaredFields()) {
                Driver driver = field.getAnnotation(Driver.class);
                if (driver == null || (driverType != null && !isType(field, driverType))) {
                    continue;
                }
                for (DriverModel listed : driver.model()) {
                    if (listed == model) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isType(Field field, DriverType driverType) {
        Type type = field.getAnnotation(Type.class);
        // A field without @Type never matches a requested driver type.
        return type != null && type.value() == driverType;
    }

    private static <A extends Annotation> A annotation(Field field, Class<A> annotationClass) {
        A annotation = field.getAnnotation(annotationClass);
        if (annotation != null) {
            return annotation;
        }
        try {
            // DEFAULTS is found by name, so renaming it would turn every lookup of a missing
            // annotation into an IllegalStateException.
            return PrintDriver_Config.class.getDeclaredField("DEFAULTS").getAnnotation(annotationClass);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new instruction set of the registered class, at the registered speed and threshold.
     */
    private static Object create(Class<?> setClass, InstructionSet set) {
        try {
            // The class needs a no-arg constructor reachable from here; otherwise the reflective
            // failure is rethrown below as IllegalStateException.
            Object instance = setClass.getDeclaredConstructor().newInstance();
            // Speed and threshold are applied only to instances of the core InstructionSet type;
            // other objects are returned as created.
            if (instance instanceof com.sankuai.erp.core.parser.instruction.InstructionSet) {
                ((com.sankuai.erp.core.parser.instruction.InstructionSet) instance).setSpeed(set.speed())
                        .setThreshold(set.threshold());
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("instruction set " + setClass.getName(), e);
        }
    }

    private static DriverParameter parameter(DriverType driverType, DriverParams params) {
        // Example: params with a null brand and a null print type look up (driverType,
        // PrintType.ofHardwareType(the model's ware type), OTHER).
        DriverBrand brand = params.getBrand() == null ? DriverBrand.OTHER : params.getBrand();
        return PrintDriver_Config_V2.getDriverParameter(driverType, printType(params), brand);
    }

    /**
     * The params' print type, else the one the printer model's hardware implies (receipt by default).
     */
    private static PrintType printType(DriverParams params) {
        // An explicit print type always wins over the one derived from the model.
        if (params.getPrintType() != null) {
            return params.getPrintType();
        }
        return PrintType.ofHardwareType(params.getModel() == null ? null : params.getModel().getWareType());
    }
}
