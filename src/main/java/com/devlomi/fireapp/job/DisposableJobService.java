/*
 * Base job service that gives subclasses a repository and a disposable container, each created
 * once per service instance.
 */
package com.devlomi.fireapp.job;

import app.firebase.sync.CurrentUser;

import io.reactivex.disposables.CompositeDisposable;

import android.app.job.JobService;

public abstract class DisposableJobService extends JobService {
    CurrentUser disposableBag = new CurrentUser();
    CompositeDisposable jobDisposables = new CompositeDisposable();
}
