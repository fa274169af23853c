/*
 * Shared page script. Talks to the app through its JS bridge:
 *  page -> app: prompt(JSON {clz, method, args}); a synchronous method answers through prompt's
 *    return value, an asynchronous one calls JSBridge.onCallback(callbackId, result) later.
 *  app -> page: JSBridge.onEvent(name, data, handler) for events registered with registerEvent.
 * Server data comes through the bridge's DataApi: the app posts the usual request envelope
 * ({data, page} + client info) to <h5_api_server>/api/<service> and hands back the raw
 * response {id, state: {code, msg}, data}.
 */
(function (w, d) {
	var NG = {}, seq = 0, callbacks = {}, events = {}, config = null;

	w.JSBridge = {
		onCallback: function (id, res) {
			var cb = callbacks[id];
			if (cb) {
				delete callbacks[id];
				cb(res);
			}
		},
		onEvent: function (name, data) {
			var list = events[name] || [];
			if (typeof data === 'string') {
				try { data = JSON.parse(data); } catch (e) {}
			}
			for (var i = 0; i < list.length; i++) {
				list[i](data || {});
			}
		}
	};

	/* Calls a NineGameClient bridge method. args null: the method takes no arguments. */
	NG.call = function (method, args, cb) {
		var msg = {clz: 'NineGameClient', method: method};
		if (cb) {
			args = args || {};
			args.callbackId = ++seq;
			callbacks[seq] = cb;
		}
		if (args) {
			msg.args = args;
		}
		try {
			return w.prompt(JSON.stringify(msg), '');
		} catch (e) {
			return null;
		}
	};

	NG.on = function (name, fn) {
		if (!events[name]) {
			events[name] = [];
			// The app delivers an event only to pages that registered it; the handler value
			// comes back as the third argument of onEvent, so it must be a JS literal.
			NG.call('registerEvent', {type: name, params: 0});
		}
		events[name].push(fn);
	};

	NG.config = function () {
		if (!config) {
			try { config = JSON.parse(NG.call('getConfig', {}) || '{}'); } catch (e) { config = {}; }
		}
		return config;
	};

	/* Server call: cb(data, response); data is null on failure. */
	NG.api = function (service, data, page, cb, cacheSeconds) {
		var done = false, timer;
		function finish(res) {
			if (done) { return; }
			done = true;
			clearTimeout(timer);
			var code = res && res.state ? String(res.state.code) : '';
			cb(code.indexOf('200') === 0 && res.data != null ? res.data : null, res);
		}
		timer = setTimeout(function () { finish(null); }, 30000);
		NG.call('DataApi', {
			url: (NG.config().h5_api_server || '') + '/api/' + service,
			service: service,
			data: JSON.stringify(data || {}),
			page: JSON.stringify(page || {page: 1, size: 20, order: ''}),
			cache: cacheSeconds || 0
		}, finish);
	};

	NG.toast = function (msg) {
		NG.call('showMessage', {msg: msg});
	};

	NG.q = function (name) {
		var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(w.location.search);
		if (!m) { return ''; }
		try { return decodeURIComponent(m[1].replace(/\+/g, ' ')); } catch (e) { return m[1]; }
	};

	/* Opens a page of the html folder ("/x.html?a=1") or a web address through the app. */
	NG.open = function (url, target) {
		var args = {url: url, params: {}};
		if (target) { args.options = {target: target}; }
		NG.call('openWindow', args);
	};

	NG.openGame = function (gameId) {
		NG.open('/game/detail.html?gameId=' + gameId);
	};

	NG.setTitle = function (title) {
		NG.call('setNavTitle', {value: title});
	};

	NG.esc = function (s) {
		return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) {
			return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;'}[c];
		});
	};

	NG.el = function (html) {
		var div = d.createElement('div');
		div.innerHTML = html;
		return div.firstChild;
	};

	NG.img = function (src, cls) {
		if (!src || NG.config().image_disabled === '1') {
			return '<span class="' + cls + ' noimg"></span>';
		}
		return '<img class="' + cls + '" src="' + NG.esc(src) + '">';
	};

	NG.size = function (bytes) {
		bytes = Number(bytes) || 0;
		return bytes >= 1048576 ? (bytes / 1048576).toFixed(1) + 'M' : Math.ceil(bytes / 1024) + 'K';
	};

	NG.time = function (t) {
		if (!t) { return ''; }
		if (/^\d+$/.test(String(t))) {
			var dt = new Date(Number(t) < 1e12 ? Number(t) * 1000 : Number(t));
			return dt.getFullYear() + '-' + (dt.getMonth() + 1) + '-' + dt.getDate();
		}
		return String(t).substring(0, 10);
	};

	/* List data comes either as an array or as {list: [...]} ({adms: [...]} for ads). */
	NG.items = function (data) {
		if (!data) { return []; }
		if (data.length !== undefined) { return data; }
		return data.list || data.adms || [];
	};

	/* The app's gameInfo ({key, base, pkg: {apk, data}, status, detail}) for a server game entry
	 * {game, gpkg}; the download, install and state methods of the bridge take it. */
	NG.gameInfo = function (item) {
		var g = item.game || item, p = item.gpkg;
		var info = {
			key: {gameId: g.id, versionCode: -1, pkgId: -1},
			base: {
				gameId: g.id, oldGameId: g.oldId || g.id, gameName: g.name || '',
				gameShortName: g.shortName || '', gameIcon: g.logourl || '', isSimple: !!g.issimple,
				category: g.category || '', playType: g.downtype == null ? '-1' : String(g.downtype),
				opStatus: g.operationStatus || '', excellent: g.excellent || 0, serverUrl: g.svrUrl || ''
			},
			status: {avrgScore: g.avrgScore || '0'},
			detail: {description: g.description || ''}
		};
		if (p) {
			var total = Number(p.fileSize) || 0, data = [], dps = p.dataPkgsField || [];
			for (var i = 0; i < dps.length; i++) {
				total += Number(dps[i].fileSize) || 0;
				data.push({pkgId: dps[i].id, downloadUrl: dps[i].downUrl,
					extractPath: dps[i].datapkgInstallPath, fileSize: dps[i].fileSize});
			}
			info.pkg = {apk: {
				isDefaultCh: !!p.isDefaultCh, pkgName: p.packageName, versionName: p.versionName || '',
				versionCode: p.orgVersionCode, downloadUrl: p.downUrl, fileSize: Number(p.fileSize) || 0,
				pkgId: p.id, demoPackage: p.demoPackage, orientation: p.orientation || 0, demoSize: p.demoSize
			}};
			if (data.length) { info.pkg.data = data; }
			info.key.pkgName = p.packageName;
			info.key.versionCode = p.orgVersionCode;
			info.key.pkgId = p.id;
			info.key.totalFileSize = total;
		}
		return info;
	};

	/* What the page's 分享 and 收藏 rows act on: this page, under title. */
	NG.offer = function (title, text, gameId, gameName) {
		NG.call('setShareInfo', {shareInfo: {title: title, content: text || title, shareUrl: w.location.href}});
		NG.call('setFavoriteInfo', {favoriteInfo: {title: title, gameId: String(gameId || ''), gameName: gameName || '',
			url: w.location.href}});
	};

	/* Fetches the page's one game and hands it to the app's native download bar, then cb(item). */
	NG.packageOf = function (gameId, cb) {
		NG.api('game.basic.data.getDetail', {gameId: String(gameId)}, {page: 1, size: 1, order: ''}, function (data) {
			var item = NG.items(data)[0] || (data && data.game ? data : null);
			if (item && item.game) {
				NG.call('setPackageInfo', {gameInfo: NG.gameInfo(item)});
				if (cb) { cb(item); }
			}
		}, 300);
	};

	/* ---------------------------------------------------------------- download buttons */

	// Package state codes of the app -> [button text, bridge method].
	var ACTIONS = {
		'0': ['下载', 'startDownloadApp'], '301': ['升级', 'startDownloadApp'],
		'100': ['暂停', 'stopDownloadApp'], '101': ['暂停', 'stopDownloadApp'], '104': ['暂停', 'stopDownloadApp'],
		'102': ['继续', 'resumeDownloadApp'], '103': ['继续', 'resumeDownloadApp'], '108': ['继续', 'resumeDownloadApp'],
		'106': ['重试', 'resumeDownloadApp'], '206': ['重试', 'resumeDownloadApp'],
		'107': ['安装', 'installApp'], '207': ['安装', 'installApp'], '302': ['安装', 'installApp'],
		'200': ['安装中', null], '205': ['解压中', null],
		'300': ['打开', 'startupApp'], '400': ['开始玩', 'play'], '1': ['即将开放', null]
	};
	var games = {};  // gameId -> {info, buttons: []}

	function paint(game) {
		var act = ACTIONS[game.state] || ACTIONS['0'];
		var text = act[0];
		if (game.state === '104' && game.fileSize > 0) {
			text = Math.floor(game.done * 100 / game.fileSize) + '%';
		}
		for (var i = 0; i < game.buttons.length; i++) {
			game.buttons[i].innerHTML = text;
			game.buttons[i].className = 'btn' + (act[1] ? '' : ' off');
		}
	}

	function press(game) {
		var act = (ACTIONS[game.state] || ACTIONS['0'])[1];
		if (act === 'play') {
			NG.open(game.info.base.serverUrl, 'browser');
		} else if (act) {
			NG.call(act, {gameInfo: game.info, statInfo: {}});
		}
	}

	/* Turns button into the download button of a server game entry. */
	NG.bindDownload = function (button, item) {
		var info = NG.gameInfo(item), id = info.base.gameId;
		var game = games[id];
		if (!game) {
			game = games[id] = {info: info, buttons: [], state: info.pkg ? '0' : (info.base.serverUrl ? '400' : '1')};
		}
		game.buttons.push(button);
		button.onclick = function (e) {
			e.stopPropagation();
			press(game);
		};
		paint(game);
		return info;
	};

	function applyState(s) {
		var game = s && games[s.gameId];
		if (!game || !s.state) { return; }
		game.state = String(s.state);
		var data = s.data;
		if (typeof data === 'string') {
			try { data = JSON.parse(data); } catch (e) { data = null; }
		}
		if (data && data.fileSize) {
			game.done = Number(data.downloadedBytes) || 0;
			game.fileSize = Number(data.fileSize) || 0;
		}
		paint(game);
	}

	/* Asks the app for the state of every bound game. */
	NG.refreshStates = function () {
		var list = [];
		for (var id in games) {
			if (games.hasOwnProperty(id)) { list.push(games[id].info); }
		}
		if (!list.length) { return; }
		NG.call('getPackageState', {gameInfo: list}, function (res) {
			var arr = res && res.data ? res.data : [];
			for (var i = 0; i < arr.length; i++) { applyState(arr[i]); }
		});
	};

	/* ---------------------------------------------------------------- lists */

	NG.tip = function (box, text, retry) {
		box.innerHTML = '<div class="tip">' + text + '</div>';
		if (retry) { box.firstChild.onclick = retry; }
	};

	NG.gameRow = function (item) {
		var g = item.game || item;
		var row = NG.el('<div class="row">' + NG.img(g.logourl, 'icon') +
			'<div class="info"><div class="name">' + NG.esc(g.name) + '</div><div class="sub">' +
			NG.esc(g.category || '') + (item.gpkg && item.gpkg.fileSize ? ' · ' + NG.size(item.gpkg.fileSize) : '') +
			'</div><div class="sub">' + NG.esc(g.instruction || '') + '</div></div><a class="btn"></a></div>');
		NG.bindDownload(row.lastChild, item);
		row.onclick = function () { NG.openGame(g.id); };
		return row;
	};

	NG.articleRow = function (a) {
		var row = NG.el('<div class="row">' + (a.imgUrl ? NG.img(a.imgUrl, 'pic') : '') +
			'<div class="info"><div class="name">' + NG.esc(a.title) + '</div><div class="sub">' +
			NG.esc(a.summary || '') + '</div><div class="sub">' + NG.esc(NG.time(a.createTime)) + '</div></div></div>');
		row.onclick = function () {
			NG.call('setSession', {key: 'article_' + a.id, value: JSON.stringify(a)});
			NG.open('/article/detail.html?id=' + a.id + (a.gameId ? '&gameId=' + a.gameId : ''));
		};
		return row;
	};

	/* Any other entry (ads, activities): title, picture, text, and its url if it has one. */
	NG.entryRow = function (e) {
		var pic = e.imgUrl || e.imageUrl || e.picUrl || e.logourl || e.icon;
		var row = NG.el('<div class="row">' + (pic ? NG.img(pic, 'pic') : '') +
			'<div class="info"><div class="name">' + NG.esc(e.title || e.name) + '</div><div class="sub">' +
			NG.esc(e.summary || e.desc || e.body || '') + '</div></div></div>');
		if (e.url) {
			row.onclick = function () { NG.open(e.url); };
		}
		return row;
	};

	NG.giftRow = function (gift, gameId) {
		var g = gift.detail || gift;
		var sceneId = gift.sceneId || gift.id || gift.giftId;
		var row = NG.el('<div class="row">' + NG.img(g.icon || g.iconUrl, 'icon') +
			'<div class="info"><div class="name">' + NG.esc(g.name || g.title) + '</div><div class="sub">' +
			NG.esc(g.body || g.summary || '') + '</div><div class="sub code"></div></div><a class="btn">领取</a></div>');
		var codeBox = row.querySelector('.code');
		row.lastChild.onclick = function (e) {
			e.stopPropagation();
			NG.getGift({sceneId: String(sceneId), gameId: Number(g.gameId || gameId) || 0, name: g.name || g.title || '',
				icon: g.icon || g.iconUrl || ''}, codeBox, this);
		};
		row.onclick = function () {
			NG.open('/gift/detail.html?sceneId=' + sceneId + (gameId ? '&gameId=' + gameId : ''));
		};
		return row;
	};

	/* Text of a gift code answer: its code field(s) ({code} objects read the same way), or the answer itself. */
	NG.codeText = function (data) {
		if (!data) { return ''; }
		if (typeof data === 'string') { return data; }
		var c = data.code || data.giftCode || data.content || data.ucode;
		return c ? NG.codeText(c) : JSON.stringify(data);
	};

	NG.getGift = function (giftInfo, codeBox, button) {
		NG.call('getGift', {giftInfo: giftInfo, statInfo: {}}, function (res) {
			if (res && res.result) {
				var code = NG.codeText(res.data && res.data.data);
				codeBox.innerHTML = '礼包码：' + NG.esc(code) + ' <a class="link">复制</a>';
				codeBox.lastChild.onclick = function (e) {
					e.stopPropagation();
					NG.call('setClipboard', {value: code});
					NG.toast('已复制');
				};
				if (button) { button.className = 'btn off'; button.innerHTML = '已领取'; button.onclick = null; }
			} else {
				NG.toast((res && res.msg) || '领取失败，请稍后再试');
			}
		});
	};

	/*
	 * A paged list: opts.service and opts.data name the server call, opts.row renders one entry
	 * (default game row). Further pages load when the app reports the page bottom.
	 */
	NG.list = function (opts) {
		var box = d.getElementById('list'), page = 1, size = opts.size || 20, loading = false, end = false;
		var row = opts.row || NG.gameRow;
		function load() {
			if (loading || end) { return; }
			loading = true;
			if (page === 1) { NG.tip(box, '加载中…'); }
			NG.api(opts.service, opts.data, {page: page, size: size, order: opts.order || ''}, function (data) {
				loading = false;
				if (page === 1) { box.innerHTML = ''; }
				if (data === null) {
					if (page === 1) { NG.tip(box, '加载失败，点击重试', load); }
					return;
				}
				var items = NG.items(data);
				for (var i = 0; i < items.length; i++) {
					box.appendChild(row(items[i]));
				}
				if (page === 1 && !items.length) { NG.tip(box, opts.empty || '暂无内容'); }
				end = items.length < size || opts.single;
				page++;
				NG.refreshStates();
			}, opts.cache === undefined ? 300 : opts.cache);
		}
		NG.on('page_scroll_bottom', load);
		load();
	};

	/* A list the app keeps itself (my gifts, booked gifts): method answers {data: [...]}. */
	NG.localList = function (method, row, empty) {
		var box = d.getElementById('list');
		function load() {
			NG.tip(box, '加载中…');
			NG.call(method, {}, function (res) {
				var items = res && res.result ? NG.items(res.data) : null;
				if (!items) { NG.tip(box, '加载失败，点击重试', load); return; }
				box.innerHTML = '';
				for (var i = 0; i < items.length; i++) { box.appendChild(row(items[i])); }
				if (!items.length) { NG.tip(box, empty); }
			});
		}
		NG.on('gift_state_changed', load);
		load();
	};

	NG.on('package_state_changed', applyState);
	NG.on('webview_visible_changed', function (e) {
		if (e.visible) { NG.refreshStates(); }
	});

	w.NG = NG;
})(window, document);
