package com.tv24.premium

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The state of the Diwan sports screens. It loads everything once when created: the first page of
 * matches and of news, the seasons, leagues, standings, competition rankings and the Diwan Live
 * channels of the logged-in account (AppPrefs "username" / "password").
 */
class SportsViewModel(
    private val sportsRepository: SportsRepository,
    context: Context
) : ViewModel() {
    private val prefs = context.applicationContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    private val _matches = mutableStateOf<List<Match>>(emptyList())
    val matches: State<List<Match>> = _matches
    private val _isLoadingMatches = mutableStateOf(false)
    val isLoadingMatches: State<Boolean> = _isLoadingMatches
    private val _hasMoreMatches = mutableStateOf(true)
    val hasMoreMatches: State<Boolean> = _hasMoreMatches
    private val _seasons = mutableStateOf<List<String>>(emptyList())
    val seasons: State<List<String>> = _seasons
    private val _leagues = mutableStateOf<List<String>>(emptyList())
    val leagues: State<List<String>> = _leagues
    private val _standings = mutableStateOf<List<Standing>>(emptyList())
    val standings: State<List<Standing>> = _standings
    private val _competitions = mutableStateOf<List<Competition>>(emptyList())
    val competitions: State<List<Competition>> = _competitions
    private val _actualities = mutableStateOf<List<Actuality>>(emptyList())
    val actualities: State<List<Actuality>> = _actualities
    private val _isLoadingNews = mutableStateOf(false)
    val isLoadingNews: State<Boolean> = _isLoadingNews
    private val _hasMoreDataNews = mutableStateOf(true)
    val hasMoreDataNews: State<Boolean> = _hasMoreDataNews
    private val _diwanLive = mutableStateOf<List<Map<String, Any>>>(emptyList())
    val diwanLive: State<List<Map<String, Any>>> = _diwanLive

    /** The home tab's latest news and top of the table. */
    val recentActualities: List<Actuality> get() = actualities.value.take(HOME_NEWS_COUNT)
    val topStandings: List<Standing> get() = standings.value.take(HOME_STANDINGS_COUNT)

    // The archive's filters and the last page loaded under them.
    private var season: String? = null
    private var league: String? = null
    private var matchesPage = 0
    private var matchesJob: Job? = null
    private var newsPage = 0

    init {
        loadMatches(1)
        loadMoreNews()
        viewModelScope.launch { sportsRepository.getSeasons().onSuccess { _seasons.value = it.seasons } }
        viewModelScope.launch { sportsRepository.getLeagues().onSuccess { _leagues.value = it.leagues } }
        viewModelScope.launch { sportsRepository.getStandings().onSuccess { _standings.value = it.standings } }
        viewModelScope.launch { sportsRepository.getCompetitions().onSuccess { _competitions.value = it.competitions } }
        viewModelScope.launch {
            _diwanLive.value = sportsRepository.getDiwanLive(
                prefs.getString("username", "") ?: "",
                prefs.getString("password", "") ?: "",
                DIWAN_LIVE_CATEGORY_ID
            )
        }
    }

    /** Lists the matches of a season and a league (null: all), from their first page. */
    fun fetchMatchesBySeason(season: String?, league: String?) {
        this.season = season
        this.league = league
        loadMatches(1)
    }

    /** Appends the next page of matches under the current filters. */
    fun loadMoreMatches() {
        if (!_isLoadingMatches.value && _hasMoreMatches.value) loadMatches(matchesPage + 1)
    }

    private fun loadMatches(page: Int) {
        // A new filter replaces a page still loading under the old one.
        matchesJob?.cancel()
        _isLoadingMatches.value = true
        matchesJob = viewModelScope.launch {
            val result = if (season == null && league == null) sportsRepository.getMatches(page)
            else sportsRepository.getFilteredMatches(season, league, null, page)
            result.onSuccess {
                _matches.value = if (page == 1) it.matches else _matches.value + it.matches
                _hasMoreMatches.value = it.matches.isNotEmpty()
                matchesPage = page
            }
            _isLoadingMatches.value = false
        }
    }

    /** Appends the next page of news; does nothing while a page loads or after the last one. */
    fun loadMoreNews() {
        if (_isLoadingNews.value || !_hasMoreDataNews.value) return
        _isLoadingNews.value = true
        viewModelScope.launch {
            sportsRepository.getActualities(newsPage + 1).onSuccess {
                _actualities.value = _actualities.value + it.actualities
                newsPage = it.currentPage
                _hasMoreDataNews.value =
                    if (it.totalPages > 0) it.currentPage < it.totalPages else it.actualities.isNotEmpty()
            }
            _isLoadingNews.value = false
        }
    }

    companion object {
        /** The category the Live tab's grid and player use for the Diwan channels. */
        const val DIWAN_LIVE_CATEGORY_ID = 404
        private const val HOME_NEWS_COUNT = 3
        private const val HOME_STANDINGS_COUNT = 5
    }
}
