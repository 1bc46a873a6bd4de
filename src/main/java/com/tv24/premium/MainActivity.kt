/*
 * Builds the app's Compose navigation graph, which opens on the splash screen, and hosts it in the
 * single activity. The saved navigation state travels in a loop. Each destination change wraps
 * NavController.saveState() in a bundle under "nav_state" and hands it to the activity. The
 * activity copies that bundle into its instance state and passes it back to AppNavigation on
 * re-creation, where it is restored before NavHost sets the graph. The restored state is therefore
 * the one captured at the last destination change, not at the moment the activity is saved.
 */
package com.tv24.premium

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/**
 * savedState is the controller's own bundle, already taken out of "nav_state", while onSaveState
 * receives the wrapper bundle; passing null skips restoring.
 */
@Composable
fun AppNavigation(savedState: Bundle? = null, onSaveState: (Bundle) -> Unit = {}) {
    val navController = rememberNavController()

    // Keying remember on state means restoreState runs once for each distinct bundle, not again on
    // every recomposition.
    savedState?.let { state ->
        // Before NavHost sets the graph, as restoreState requires.
        remember(state) {
            navController.restoreState(state)
        }
    }

    DisposableEffect(navController) {
        // Runs on destination changes; if saveState() returns null the callback still gets an
        // empty bundle, so the activity later reads null for "nav_state".
        val listener = NavController.OnDestinationChangedListener { controller, _, _ ->
            val saved = Bundle()
            controller.saveState()?.let { saved.putBundle("nav_state", it) }
            onSaveState(saved)
        }
        navController.addOnDestinationChangedListener(listener)
        // Removing the listener on dispose stops a disposed or replaced controller from still
        // reporting into onSaveState.
        onDispose {
            navController.removeOnDestinationChangedListener(listener)
        }
    }

    NavHost(
        navController = navController,
        startDestination = "splash_screen",
        modifier = Modifier.fillMaxSize().systemBarsPadding()
    ) {
        // Only this route builds its screen without the controller; every other route calls a
        // factory with navController and invokes the result with the destination's scope and
        // back-stack entry.
        composable("mac_screen") { MacScreen() }



        composable("splash_screen") { SplashScreenRoute(navController)(this, it) }



        composable("diwan") { SportsAppScreenRoute(navController)(this, it) }
        composable("classement") { ClassementScreenRoute(navController)(this, it) }
        // matchId is a required path segment, so "match_detail/7" delivers "7" as a string.
        composable(
            "match_detail/{matchId}",
            arguments = listOf(navArgument("matchId") { type = NavType.StringType })
        ) { MatchDetailsDestination(navController)(this, it) }

        composable("login") { LoginDestination(navController)(this, it) }


        composable("category_selection") { CategorySelectionDestination(navController)(this, it) }
        composable("home") { HomeDestination(navController)(this, it) }
        composable(
            "home/{type}",
            arguments = listOf(navArgument("type") { type = NavType.StringType })
        ) { HomeScreenRoute(navController)(this, it) }
        composable("chatbot") { ChatbotScreenRoute(navController)(this, it) }
        composable("survey") {
            SurveyScreenRoute(navController)(this, it)
        }
        // specialService and watchProvider are optional query parameters defaulting to null, so
        // "categories_screen/live" matches with both null.
        composable(
            "categories_screen/{type}?specialService={specialService}&watchProvider={watchProvider}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("specialService") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("watchProvider") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { CategoriesScreenRoute(navController)(this, it) }
        composable(
            "actor_details/{actorJson}/{type}",
            arguments = listOf(
                navArgument("actorJson") { type = NavType.StringType },
                navArgument("type") { type = NavType.StringType }
            )
        ) { ActorDetailsScreenRoute(navController)(this, it) }
        // itemId must parse as an Int, and each query parameter has its own fallback, so
        // "item_details/42/movie" gives fromTmdb=false, lastWatchedSeason=null,
        // lastWatchedEpisode=-1 and spacetoon=false.
        composable(
            "item_details/{itemId}/{itemType}?fromTmdb={fromTmdb}&lastWatchedSeason={lastWatchedSeason}&lastWatchedEpisode={lastWatchedEpisode}&spacetoon={spacetoon}",
            arguments = listOf(
                navArgument("itemId")       { type = NavType.IntType    },
                navArgument("itemType")     { type = NavType.StringType },
                navArgument("fromTmdb")     { type = NavType.BoolType;   defaultValue = false  },
                navArgument("lastWatchedSeason")  { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("lastWatchedEpisode") { type = NavType.IntType;    defaultValue = -1   },
                navArgument("spacetoon") { type = NavType.BoolType; defaultValue = false }
            )
        ) { ItemDetailsScreenRoute(navController)(this, it) }
        composable(
            "fullscreen_gif/{gifPath}/{providerName}",
            arguments = listOf(
                navArgument("gifPath") { type = NavType.StringType },
                navArgument("providerName") { type = NavType.StringType }
            )
        ) { ShortVideoScreenRoute(navController)(this, it) }
        composable("search") { SearchPageDestination(navController)(this, it) }
        composable("user_info") { UserInfoScreenDestination(navController)(this, it) }
        composable("settings") { SettingsDestination(navController)(this, it) }
        // Every argument here is a query parameter: the string ones are nullable, categoryId
        // defaults to -1 and isFavoriteOrSearch defaults to false.
        composable(
            "playChannel?item={item}&items={items}&category={category}&categoryId={categoryId}&allItems={allItems}&isFavoriteOrSearch={isFavoriteOrSearch}",
            arguments = listOf(
                navArgument("item") { type = NavType.StringType; nullable = true },
                navArgument("items") { type = NavType.StringType; nullable = true },
                navArgument("category") { type = NavType.StringType; nullable = true },
                navArgument("categoryId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("allItems") { type = NavType.StringType; nullable = true },
                navArgument("isFavoriteOrSearch") { type = NavType.BoolType; defaultValue = false }
            )
        ) { PlayerDestination(navController)(this, it) }
        // item is neither nullable nor defaulted, so any navigation to this route must supply it.
        composable(
            "playMovie?item={item}",
            arguments = listOf(navArgument("item") { type = NavType.StringType })
        ) { MoviesDestination(navController)(this, it) }
        // serieId and serieName have no defaults and must be given; a route carrying only those
        // passes season 0, episodeIndex 0 and spacetoon false.
        composable(
            "playSerie?serieId={serieId}&serieName={serieName}&season={season}&episodeIndex={episodeIndex}&spacetoon={spacetoon}",
            arguments = listOf(
                navArgument("serieId")      { type = NavType.IntType },
                navArgument("serieName")    { type = NavType.StringType; },
                navArgument("season")       { type = NavType.IntType;    defaultValue = 0 },
                navArgument("episodeIndex") { type = NavType.IntType;    defaultValue = 0 },
                navArgument("spacetoon")    { type = NavType.BoolType;   defaultValue = false }
            )
        ) { EpisodesDestination(navController)(this, it) }
        composable("favorite") { FavoritesDestination(navController)(this, it) }
        composable(
            "demo_channels/{categoryId}",
            arguments = listOf(navArgument("categoryId") { type = NavType.IntType })
        ) { DemoChannelsDestination(navController)(this, it) }

    }
}

/**
 * The app's one activity: its content is AppNavigation, whose last reported navigation state is
 * kept in the saved instance state and handed back on re-creation.
 */
class MainActivity : ComponentActivity() {
    /**
     * Holds the latest wrapper bundle from AppNavigation's listener, and stays null until a
     * destination change is reported.
     */
    private var navState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Takes the "nav_state" bundle written by onSaveInstanceState; on a fresh start
            // savedInstanceState is null and nothing is restored.
            AppNavigation(savedInstanceState?.getBundle("nav_state")) { navState = it }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies only the inner controller bundle, under the same key onCreate reads; if nothing
        // was reported or saveState gave null, nothing is written.
        navState?.getBundle("nav_state")?.let { outState.putBundle("nav_state", it) }
    }
}
