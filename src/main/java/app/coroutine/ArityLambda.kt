/*
 * Base for suspend lambdas that expose their arity through FunctionBase; toString renders it as a
 * lambda via Reflection while no completion is attached, and otherwise defers to the
 * continuation's own rendering.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

@SinceKotlin("1.3")
abstract class ArityLambda(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?>, SuspendFunction {

    constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null) // without a completion it is rendered as a lambda
            Reflection.renderLambdaToString(this)
        else {
            super.toString()
        }
}
