package contracts

import kotlin.SinceKotlin
import kotlin.contracts.ContractBuilder
import kotlin.contracts.ExperimentalContracts

/**
 * No-op at runtime: the builder is never invoked.
 */
@ExperimentalContracts
@SinceKotlin("1.3")
public inline fun contract(builder: ContractBuilder.() -> Unit) {}
