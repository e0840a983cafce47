/*
 * Open base class for events; subclasses such as ReLoginEvent extend it.
 */
package com.syrinor.onlinehospital.base.event

open class MessageEvent
