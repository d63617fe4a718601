/*
 * Lifecycle states of a job: waiting, running, and the end states cancelled, error and done.
 */
package com.mivorio.dev86290.app271088;

enum JobStatus {
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE
}
