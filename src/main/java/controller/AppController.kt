/*
 * Lets code name NorneNoController as AppController; both are one type.
 */
package controller

typealias AppController = a2.NorneNoController
