// Stand-in server (see StubServer.kt): the list of route sets, one per area of the app.
package com.galridor.stubs

internal fun StubServer.installRoutes() {
    authRoutes()
    podcastRoutes()
    studyRoutes()
    accountRoutes()
    generationRoutes()
    subtitleRoutes()
    ankiRoutes()
    channelRoutes()
}
