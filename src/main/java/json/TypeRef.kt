package json

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Carries a generic type past erasure: an anonymous subclass, `object : TypeRef<List<Foo>>() {}`,
 * records its type argument, which [type] returns for Gson.
 */
abstract class TypeRef<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
