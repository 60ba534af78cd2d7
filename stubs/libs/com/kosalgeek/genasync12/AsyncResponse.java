// Stand-in for GenAsync's AsyncResponse (no registry serves the library): the callback of PostResponseAsyncTask.
package com.kosalgeek.genasync12;

public interface AsyncResponse {
    void processFinish(String output);
}
