/*
 * JS pipes bundle of the content API stand-in's data set (the app downloads it as
 * datasources/index.bundle.js and runs it in its JS context, see com.calletro.jspipes.JSManager).
 *
 * zappPipes.ZappPipesGetter().get(pipeName, callback) answers callback({code, response, ...}):
 * code 200 with response = the feed (or entry) as JSON text, and "calletro:type" naming an entry;
 * any other code with a message is an error.
 *
 * Pipe names:
 *   <scheme>://fetchData?type=feed&url=<encoded feed URL>          the feed at that URL
 *   <scheme>://fetchData?type=feed&id=<feed id>                    the feed <feed_base_url><id>.json,
 *                                                                  feed_base_url from the data-source
 *                                                                  plugin "feed" configuration
 *   <scheme>://fetchData?type=entry&url=<encoded feed URL>&id=<entry id>   one entry of that feed
 *   http(s)://...                                                  the feed at that URL
 *   <scheme>://fetchData?type=CALLETRO_COLLECTION&accountId=<a>&collectionId=<id>
 *   <scheme>://fetchData?type=CALLETRO_CATEGORY&accountId=<a>&categoryId=<id>
 *                                                                  a content API collection (all pages)
 *                                                                  or category as a feed: videos, channels,
 *                                                                  and categories as feeds of this pipe;
 *                                                                  api_base_url from the data-source plugin
 *                                                                  "calletro" configuration, the
 *                                                                  broadcaster from the app data
 * Anything else is answered 404. Fetched feeds are kept in local storage; when a fetch fails, the
 * kept copy is answered instead (marked by the extension "pipes_cached": true).
 */
var zappPipes = (function () {
    var CACHE_NAMESPACE = 'zapp_pipes';
    var TYPE_KEY = 'calletro:type';

    function log(message) {
        if (typeof console === 'object' && console !== null && typeof console.log === 'function') {
            console.log('[pipes] ' + message);
        }
    }

    function parseQuery(query) {
        var params = {};
        if (!query) {
            return params;
        }
        var pairs = query.split('&');
        for (var i = 0; i < pairs.length; i++) {
            if (!pairs[i]) {
                continue;
            }
            var eq = pairs[i].indexOf('=');
            var key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            var value = eq < 0 ? '' : pairs[i].substring(eq + 1);
            params[decodeURIComponent(key.replace(/\+/g, ' '))] = decodeURIComponent(value.replace(/\+/g, ' '));
        }
        return params;
    }

    /** {provider, params} for a pipe name, or null when the name has no known form. */
    function parsePipe(pipeName) {
        if (typeof pipeName !== 'string' || pipeName.length === 0) {
            return null;
        }
        if (/^https?:\/\//i.test(pipeName)) {
            return {provider: 'feed', params: {url: pipeName}};
        }
        var match = /^[a-z][a-z0-9+.\-]*:\/\/([^?#]*)\??([^#]*)/i.exec(pipeName);
        if (!match || match[1].replace(/\/$/, '') !== 'fetchData') {
            return null;
        }
        var params = parseQuery(match[2]);
        return params.type ? {provider: params.type, params: params} : null;
    }

    function appData() {
        return typeof getAppData === 'function' ? getAppData() : null;
    }

    function providerConfiguration(provider) {
        var data = appData();
        var all = data && data.pluginConfigurations;
        return (all && all[provider]) || {};
    }

    function requestHeaders() {
        var headers = {'Accept': 'application/json'};
        var token = typeof getToken === 'function' ? getToken() : null;
        if (token) {
            headers['Authorization'] = 'Bearer ' + token;
        }
        var bundle = typeof getSessionItem === 'function' ? getSessionItem('bundleIdentifier') : null;
        var version = typeof getSessionItem === 'function' ? getSessionItem('ver') : null;
        if (bundle) {
            headers['X-Zapp-Client'] = bundle + (version ? '/' + version : '');
        }
        var data = appData();
        if (data && data.languageLocale) {
            headers['Accept-Language'] = String(data.languageLocale);
        }
        return headers;
    }

    function cacheGet(url) {
        return typeof getLocalItem === 'function' ? getLocalItem('feed:' + url, CACHE_NAMESPACE) : null;
    }

    function cacheSet(url, text) {
        if (typeof setLocalItem === 'function') {
            setLocalItem('feed:' + url, text, CACHE_NAMESPACE);
        }
    }

    /** GETs a JSON document; done(error, value, fromCache). */
    function fetchJson(url, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', url, true);
        var headers = requestHeaders();
        for (var name in headers) {
            xhr.setRequestHeader(name, headers[name]);
        }
        xhr.onload = function () {
            var value;
            try {
                value = JSON.parse(xhr.responseText);
            } catch (e) {
                done({code: 502, message: 'not JSON: ' + url});
                return;
            }
            cacheSet(url, xhr.responseText);
            done(null, value, false);
        };
        xhr.onerror = function () {
            var kept = cacheGet(url);
            if (kept) {
                log('answering ' + url + ' from local storage: ' + xhr.statusText);
                done(null, JSON.parse(kept), true);
            } else {
                done({code: 502, message: 'cannot load ' + url + ': ' + xhr.statusText});
            }
        };
        log('GET ' + url);
        xhr.send();
    }

    function markCached(model, fromCache) {
        if (fromCache) {
            model.extensions = model.extensions || {};
            model.extensions.pipes_cached = true;
        }
        return model;
    }

    function feedUrl(params) {
        if (params.url) {
            return params.url;
        }
        var base = providerConfiguration('feed').feed_base_url;
        return params.id && base ? base + encodeURIComponent(params.id) + '.json' : null;
    }

    /** A pipe of the content API's data: provider CALLETRO_<kind>, the model's id under <kind>Id. */
    function contentPipe(kind, accountId, id) {
        return 'calletro://fetchData?type=CALLETRO_' + kind.toUpperCase() + '&accountId=' + encodeURIComponent(accountId)
            + '&' + kind + 'Id=' + encodeURIComponent(id);
    }

    /** The URL of a content API path of this account and the app's broadcaster, or null. */
    function contentApiUrl(accountId, path) {
        var base = providerConfiguration('calletro').api_base_url;
        var data = appData();
        var broadcasterId = data && data.broadcasterId;
        if (!base || !accountId || !broadcasterId) {
            return null;
        }
        return base + 'accounts/' + encodeURIComponent(accountId) + '/broadcasters/' + encodeURIComponent(broadcasterId) + '/' + path;
    }

    function imageGroup(model, key) {
        var images = {};
        try {
            images = typeof model.images_json === 'string' ? JSON.parse(model.images_json) : (model.images_json || {});
        } catch (e) {
            images = {};
        }
        var src = images[key] || images.thumbnail;
        return src ? [{type: 'image', media_item: [{src: src, key: 'thumbnail', scale: 'large', form: 'image'}]}] : [];
    }

    /** A content API model (vod_item, channel or category) as an atom entry. */
    function modelEntry(kind, model, accountId) {
        var free = String(model.free) !== 'false';
        if (kind === 'category') {
            return {type: {value: 'feed'}, id: String(model.id), title: model.name, summary: model.description,
                content: {type: 'atom', src: model.link_url || contentPipe('category', accountId, model.id)},
                media_group: imageGroup(model, 'thumbnail')};
        }
        var entry = {type: {value: kind === 'channel' ? 'channel' : 'video'}, id: String(model.id),
            title: model.title || model.name, summary: model.summary,
            content: {type: 'video/hls', src: model.stream_url},
            media_group: imageGroup(model, kind === 'channel' ? 'logo' : 'thumbnail'),
            extensions: {free: free}};
        if (model.duration) {
            entry.extensions.duration = Number(model.duration);
        }
        if (model.authorization_providers_ids) {
            entry.extensions.authorization_providers_ids = model.authorization_providers_ids.map(Number);
        }
        return entry;
    }

    function modelFeed(id, title, entries) {
        return {type: {value: 'feed'}, id: String(id), title: title, entry: entries};
    }

    var providers = {
        CALLETRO_COLLECTION: function (params, answer) {
            var url = contentApiUrl(params.accountId, 'collections/' + encodeURIComponent(params.collectionId || '') + '/items.json');
            if (!url || !params.collectionId) {
                answer({code: 400, message: 'collection pipe needs accountId, collectionId, a broadcaster and an api_base_url'});
                return;
            }
            var entries = [];
            var cached = false;
            (function page(number) {
                fetchJson(url + '?page=' + number, function (error, collection, fromCache) {
                    if (error) {
                        answer(error);
                        return;
                    }
                    cached = cached || fromCache;
                    var results = collection.results || [];
                    for (var i = 0; i < results.length; i++) {
                        for (var kind in results[i]) {
                            entries.push(modelEntry(kind, results[i][kind], params.accountId));
                        }
                    }
                    var pages = collection.pagination ? collection.pagination.total_pages : 1;
                    if (number < pages) {
                        page(number + 1);
                    } else {
                        answer({code: 200, response: JSON.stringify(markCached(modelFeed(collection.id, collection.name, entries), cached))});
                    }
                });
            })(1);
        },
        CALLETRO_CATEGORY: function (params, answer) {
            var url = contentApiUrl(params.accountId, 'categories/' + encodeURIComponent(params.categoryId || '') + '.json');
            if (!url || !params.categoryId) {
                answer({code: 400, message: 'category pipe needs accountId, categoryId, a broadcaster and an api_base_url'});
                return;
            }
            fetchJson(url, function (error, value, fromCache) {
                if (error) {
                    answer(error);
                    return;
                }
                var category = value.category || {};
                if (category.link_url) {
                    providers.feed({url: category.link_url}, answer);
                    return;
                }
                var entries = [];
                var children = category.children || [];
                for (var i = 0; i < children.length; i++) {
                    entries.push(modelEntry('category', children[i], params.accountId));
                }
                var videos = category.vod_items || [];
                for (var j = 0; j < videos.length; j++) {
                    entries.push(modelEntry('vod_item', videos[j], params.accountId));
                }
                answer({code: 200, response: JSON.stringify(markCached(modelFeed(category.id, category.name, entries), fromCache))});
            });
        },
        feed: function (params, answer) {
            var url = feedUrl(params);
            if (!url) {
                answer({code: 400, message: 'feed pipe needs url, or id and a feed_base_url'});
                return;
            }
            fetchJson(url, function (error, feed, fromCache) {
                if (error) {
                    answer(error);
                    return;
                }
                answer({code: 200, response: JSON.stringify(markCached(feed, fromCache))});
            });
        },
        entry: function (params, answer) {
            var url = feedUrl({url: params.url});
            if (!url || !params.id) {
                answer({code: 400, message: 'entry pipe needs url and id'});
                return;
            }
            fetchJson(url, function (error, feed, fromCache) {
                if (error) {
                    answer(error);
                    return;
                }
                var entries = feed.entry || [];
                for (var i = 0; i < entries.length; i++) {
                    if (String(entries[i].id) === String(params.id)) {
                        var result = {code: 200, response: JSON.stringify(markCached(entries[i], fromCache))};
                        result[TYPE_KEY] = {};
                        result[TYPE_KEY][TYPE_KEY] = 'entry';
                        answer(result);
                        return;
                    }
                }
                answer({code: 404, message: 'no entry ' + params.id + ' in ' + url});
            });
        }
    };

    function ZappPipesGetter() {
    }

    ZappPipesGetter.prototype.get = function (pipeName, callback) {
        var pipe = parsePipe(pipeName);
        var provider = pipe && Object.prototype.hasOwnProperty.call(providers, pipe.provider) ? providers[pipe.provider] : null;
        if (!provider) {
            log('unknown pipe ' + pipeName);
            callback({code: 404, message: 'unknown pipe: ' + pipeName});
            return;
        }
        provider(pipe.params, function (result) {
            callback(result);
        });
    };

    return {ZappPipesGetter: ZappPipesGetter};
})();
