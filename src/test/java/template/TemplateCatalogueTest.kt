/*
 * Exercises template catalogue requests with PlayerHost started, groups and templates placed in
 * TemplatePaths, and the template database from AppDatabases. The first case merges three chart
 * models twice through TemplateManager, once from the network and once from the cache, and counts
 * the requests for details. The second reads a model's package rows on another thread while
 * TemplateDataCenterImpl refreshes them 20 times, and counts any empty reads. The third replaces
 * the backend's group answer with a failure and expects onError to carry its code and message.
 * merge turns the asynchronous getMergeDataList into a blocking call.
 */
package template

import android.app.Application
import app.database.AppDatabases
import app.template.TemplateManager
import backend.BackendStandIn
import backend.TemplatePaths
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.QETemplatePackage
import com.valmenix.zoo.module_template.ParamProvider
import com.valmenix.zoo.module_template.TemplateModel
import com.valmenix.zoo.module_template.listener.TemplateListener
import com.valmenix.zoo.module_template.listener.TemplateListener.ResultType
import host.PlayerHost
import host.await
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The online template catalogue as the discover tab asks for it (TemplateManager's merge of the
 * three charts): groups and templates from the template service, merged by group and stored, then
 * served again from the cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateCatalogueTest {

    /**
     * The templates request; how often it was called shows whether the second merge went to the
     * network.
     */
    private val details = "api/rest/tc/getSpecificSizeTemplateGroupV2Cache"
    /**
     * Country "US" and language "en", the same provider that TemplateManager.init receives.
     */
    private val us = object : ParamProvider {
        override fun getCountryCode() = "US"
        override fun getLang() = "en"
    }

    @Test
    fun theChartsAreFetchedMergedAndStoredThenServedFromTheCache() {
        val app = PlayerHost.start()
        val backend = BackendStandIn.shared()
        // n runs over all six templates, so the codes end in 01 to 06; "charts 1" is the sixth and
        // gets "0x0100000000000006", the code read back below.
        var n = 0
        for ((model, group) in listOf("freshHits" to "hits", "topOfWeek" to "tops", "popular" to "charts")) {
            TemplatePaths.groups.add(JSONObject().put("model", model).put("groupCode", group).put("title", group))
            // Two templates per group, titled with the group code and 0 or 1.
            repeat(2) {
                TemplatePaths.templates.add(JSONObject().put("groupCode", group).put("model", model)
                    .put("templateCode", "0x01000000000000%02x".format(++n)).put("titleFromTemplate", "$group $it")
                    .put("showEditFlag", 1))
            }
        }
        // as BaseApplication starts it
        TemplateManager.init(app, "US", us)
        val charts = listOf(TemplateModel.FRESH_HITS, TemplateModel.TOP_OF_WEEK, TemplateModel.POPULAR)
        // Keyed by groupCode; equality between maps ignores order, so only each group's title
        // order matters.
        val expected = mapOf("hits" to listOf("hits 0", "hits 1"), "tops" to listOf("tops 0", "tops 1"),
            "charts" to listOf("charts 0", "charts 1"))

        val (type, merged) = merge(charts)
        assertEquals(ResultType.Http, type)
        assertEquals(expected, merged)
        var stored: QETemplateInfo? = null
        // The DAO is queried on a separate thread and joined before the title is checked.
        thread { stored = AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate("0x0100000000000006") }.join()
        assertEquals("charts 1", stored?.titleFromTemplate)
        // Counted after the first merge, so any further details request in the second merge would
        // change it.
        val asked = backend.calls(details).size

        val (againType, again) = merge(charts)
        assertEquals(ResultType.Cache, againType)
        assertEquals(expected, again)
        assertEquals("the templates are not asked for again", asked, backend.calls(details).size)
    }

    @Test
    fun aModelsGroupsStayReadableWhileTheCenterRefreshesThem() {
        val app = PlayerHost.start()
        TemplatePaths.groups.add(JSONObject().put("model", "vcmVoice").put("groupCode", "voices").put("title", "voices"))
        val center = TemplateDataCenterImpl(app, us)
        val rows = AppDatabases.getTemplateDatabase().templatePackageDao()
        val refreshed = AtomicInteger()
        val listener = object : TemplateListener<List<QETemplatePackage>> {
            override fun onSuccess(type: ResultType, value: List<QETemplatePackage>) {
                refreshed.incrementAndGet()
            }

            override fun onError(code: Int, msg: String?) {
                throw AssertionError("refresh failed: $code $msg")
            }
        }
        // The first request stores the voice groups, so the reader below starts from a model that
        // has rows.
        center.requestPackageGroupCached(TemplateModel.VCM_VOICE, false, listener)
        await("the voice groups") { refreshed.get() == 1 }

        // the merge reads a model's groups on another thread while the center replaces them
        val stop = AtomicBoolean()
        // Written only by the reader thread, and read only after join, which makes its final value
        // visible.
        var missing = 0
        val reader = thread { while (!stop.get()) if (rows.getTemplatePackageList("vcmVoice").isEmpty()) missing++ }
        // Twenty more refreshes on top of the first make 21 successes to wait for.
        repeat(20) { center.requestPackageGroupCached(TemplateModel.VCM_VOICE, false, listener) }
        await("the refreshes") { refreshed.get() == 21 }
        stop.set(true)
        // Joining before the assertion makes sure the reader has stopped and its count is final.
        reader.join()
        assertEquals("reads that found the model without its groups", 0, missing)
    }

    @Test
    fun aGroupRequestTheServerRefusesReportsTheServersCodeAndMessage() {
        val app = PlayerHost.start()
        val backend = BackendStandIn.shared()
        val groups = "api/rest/tc/getTemplateGroupListV2Cache"
        // the stand-in's own answer, put back after this case
        val served = ReflectionHelpers.getField<Map<String, BackendStandIn.Answer>>(backend, "answers").getValue(groups)
        // Every groups request fails with code 1003 until the answer is restored.
        backend.route(groups) { throw BackendStandIn.Failure(1003, "bad model") }
        var error: Pair<Int, String?>? = null
        try {
            TemplateDataCenterImpl(app, us).requestPackageGroupCached(TemplateModel.VCM_VOICE, false,
                object : TemplateListener<List<QETemplatePackage>> {
                    override fun onSuccess(type: ResultType, value: List<QETemplatePackage>) {}

                    override fun onError(code: Int, msg: String?) {
                        error = code to msg
                    }
                })
            await("the refusal") { error != null }
        } finally {
            backend.route(groups, served)
        }
        // The listener must receive the server's own code and message.
        assertEquals(1003 to "bad model", error)
    }

    /** The merged charts: each group's template titles. */
    private fun merge(models: List<TemplateModel>): Pair<ResultType, Map<String, List<String>>> {
        // Set by onSuccess on whatever thread the listener runs; the await below polls it.
        var result: Pair<ResultType, Map<String, List<String>>>? = null
        TemplateManager.getTemplateMerge()!!.getMergeDataList(models,
            object : TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>> {
                override fun onSuccess(type: ResultType, value: LinkedHashMap<QETemplatePackage, List<QETemplateInfo>>) {
                    // Each group's groupCode maps to its template titles in the order the merge
                    // gave them.
                    result = type to value.entries.associate { (group, infos) -> group.groupCode to infos.map { it.titleFromTemplate } }
                }

                override fun onError(code: Int, msg: String?) {
                    throw AssertionError("merge failed: $code $msg")
                }
            })
        await("the merged charts") { result != null }
        return result!!
    }
}
