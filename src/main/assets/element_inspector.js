// Element inspector: while active, a tap on the page selects the element under the finger
// instead of following links, outlines it and reports it to the app through the
// AndroidInspector bridge as JSON {tagName, selector, outerHTML, attributes, styles}.
// window.__inspectorDeactivate() turns it off again.
(function () {
  if (window.__inspectorActive) return;
  window.__inspectorActive = true;
  var outlined = null;

  function selectorOf(el) {
    var parts = [];
    while (el && el.nodeType === 1 && el !== document.documentElement) {
      var part = el.tagName.toLowerCase();
      if (el.id) { parts.unshift(part + '#' + el.id); break; }
      var index = 1, sibling = el;
      while ((sibling = sibling.previousElementSibling)) {
        if (sibling.tagName === el.tagName) index++;
      }
      parts.unshift(part + ':nth-of-type(' + index + ')');
      el = el.parentElement;
    }
    return parts.join(' > ');
  }

  // Puts back the outlined element's own outline, and drops a style attribute that only the
  // outline made, so a later report of that element holds nothing the page does not have.
  function restoreOutline() {
    if (!outlined) return;
    outlined.style.outline = outlined.__oldOutline || '';
    if (!outlined.getAttribute('style')) outlined.removeAttribute('style');
  }

  function onTap(event) {
    event.preventDefault();
    event.stopPropagation();
    var el = event.target;
    if (el.nodeType !== 1) el = el.parentElement;
    if (!el) return;
    restoreOutline();
    var attributes = {};
    for (var i = 0; i < el.attributes.length; i++) {
      attributes[el.attributes[i].name] = el.attributes[i].value;
    }
    var styles = {};
    var computed = window.getComputedStyle(el);
    ['display', 'color', 'background-color', 'font-size', 'font-family', 'margin', 'padding', 'width', 'height']
      .forEach(function (name) { styles[name] = computed.getPropertyValue(name); });
    var info = { tagName: el.tagName, selector: selectorOf(el), outerHTML: el.outerHTML,
                 attributes: attributes, styles: styles };
    // The report is built first, so it holds the element as the page has it, without the outline.
    el.__oldOutline = el.style.outline;
    el.style.outline = '2px solid #E91E63';
    outlined = el;
    if (window.AndroidInspector) window.AndroidInspector.onElementTapped(JSON.stringify(info));
  }

  document.addEventListener('click', onTap, true);
  window.__inspectorDeactivate = function () {
    document.removeEventListener('click', onTap, true);
    restoreOutline();
    outlined = null;
    window.__inspectorActive = false;
  };
})();
