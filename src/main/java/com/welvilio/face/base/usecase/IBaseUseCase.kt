/*
 * Use case contract: one argument-less execute call returning nothing.
 */
package com.welvilio.face.base.usecase

interface IBaseUseCase {
    fun execute()
}
