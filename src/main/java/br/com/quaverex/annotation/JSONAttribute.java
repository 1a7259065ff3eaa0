package br.com.quaverex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>This interface represents an annotation for JSON attributes in objects.
 * It marks fields and methods that are mapped to and from JSON.</p>
 *
 * @see br.com.quaverex.annotation.JSONType
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( value = { ElementType.METHOD, ElementType.FIELD } )
public @interface JSONAttribute {
////    ATTRIBUTES
    /**
     * This returns the JSONAttribute name used to map the attribute.
     * 
     * @return Name JSONAttribute name, must be non-null.
     */
    public String name();
    /**
     * This returns the element class used to map a collection or array
     * attribute.
     * 
     * @return Element class, default is Object.
     */
    public Class<?> collectionArrayClass() default  Object.class;
    
    /**
     * This returns a boolean value indicating if null value should be ignored
     * while mapping the attribute.
     * 
     * @return Boolean value if null values should be ignored, default is false.
     */
    public boolean ignoreNulls() default false;
    
    /**
     * This returns the getter/setter name used to access the attribute.
     * 
     * @return Getter/setter name, default is empty.
     */
    public String getGetterSetterName() default "";
}
