package com.jallavia.other

/**
 * The object holds no state; each invoke returns a new subject from create().
 */
internal object SubjectInitializer : (() -> io.reactivex.subjects.PublishSubject<String>)  {


  override  operator fun invoke(): io.reactivex.subjects.PublishSubject<String> = io.reactivex.subjects.PublishSubject.create()

}
