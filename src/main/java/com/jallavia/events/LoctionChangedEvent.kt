package com.jallavia.events

/**
 * Posted by the location service after it stores a new position of this device.
 */
class LoctionChangedEvent
