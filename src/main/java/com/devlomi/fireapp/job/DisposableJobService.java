/*
 * Base job service that gives subclasses a repository and a disposable container, each created
 * once per service instance.
 */
package com.devlomi.fireapp.job;

import app.firebase.sync.FirebaseRepository;

import A6.a_2;

import android.app.job.JobService;

public abstract class DisposableJobService extends JobService {
    FirebaseRepository disposableBag = new FirebaseRepository();
    a_2 jobDisposables = new a_2();
}
