package com.jallavia.other

/**
 * The object holds no state; each invoke returns whatever C() yields.
 */
internal object SubjectInitializer : (() -> f.a.u.a<String>)  {


  override  operator fun invoke(): f.a.u.a<String> = f.a.u.a.C()

}
